/*
 * Serializable status holder for reader and service calls. Its return code defaults to 1, its text
 * fields to "", and each of its flags to false.
 */
package com.brameza.ocsp.models;

import java.io.Serializable;

public class ServiceResult implements Serializable {
	public int retCode = 1;
	public String errMsg = "";
	public Object obj = null;
	public String btAdapterStatus = "";// 蓝牙适配器状态描述
	public String btExistStatus = "";// 是否有适配器状态描述
	public String connectStatus = "";// 读卡器连接状态
	/**
	 * Boxed Boolean fields, each starting as false.
	 */
	public Boolean hasCloudBtReader = false;// 是否有在线状态的双介质读卡器
	public Boolean hasLastBtReader = false;// 是否存在上次连接的读卡器
	public Boolean hasSelectedBtReader = false;// 是否存在选择的读卡器
	public Boolean hasPaired = false;// 设备是否配对过
}

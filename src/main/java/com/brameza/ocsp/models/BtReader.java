package com.brameza.ocsp.models;

import java.io.Serializable;

/**
 * 蓝牙读卡器信息
 */
public class BtReader implements Serializable {

	/** 蓝牙MAC地址 */
	public String btMac = "";
	/** 蓝牙名称 */
	public String btName = "";
	/** 硬件序列号 */
	public String devSerial = "";

}

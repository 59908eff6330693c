package com.brameza.ocsp.models;

/**
 * Function.setAuthenLevel maps 1 to Username, 2 to Hardware, anything else to None.
 */
public enum AuthenType {
	None,/* 无需认证，即两次认证交易，不需要输入任何认证信息 */
	Username,/* 只需输入替他认证信息code */
	Hardware/* 需硬件刷卡认证 */
}

/*
 * Holds a bank card number and balance read from JSON. Each of its setters stores a null value as
 * an empty string, so the returned balance object carries text rather than null.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 银行卡解绑查询余额返回对象
 *
 */
public class BankCard {
	@JsonProperty("bankno")
	public String BankCardNo;

	@JsonProperty("bankbalance")
	public String Balance;

	@JsonProperty("bankcardno")
	public void setBankCardNo(String BankCardNo) {
		if (BankCardNo == null) {
			this.BankCardNo = "";
		} else {
			this.BankCardNo = BankCardNo;
		}
	}

	@JsonProperty("balance")
	public void setBalance(String Balance) {
		if (Balance == null) {
			this.Balance = "";
		} else {
			this.Balance = Balance;
		}
	}
}

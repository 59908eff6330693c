/*
 * Bank card reply whose payload, when the obj key is read, is replaced by an empty BankCard if it
 * is null.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BankCardResult extends BaseResult {
	@JsonProperty("obj")
	public BankCard obj;

	public BankCard getObj() {
		return obj;
	}

	@JsonProperty("obj")
	public void setObj(BankCard obj) {
		if (obj == null) {
			this.obj = new BankCard();
		} else {
			this.obj = obj;
		}
	}
}

/*
 * Wraps an account reply. When the obj key is read, a null becomes an empty Account, which is then
 * handed to the shared account service.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brameza.ocsp.controllers.AsyncOcsAccountService;

public class AccountResult extends BaseResult {
	@JsonProperty("obj")
	public Account obj;

	public Account getObj() {
		return obj;
	}

	@JsonProperty("obj")
	public void setObj(Account obj) {
		if (obj == null) {
			this.obj = new Account();
		} else {
			this.obj = obj;
		}

		AsyncOcsAccountService.getInstance().setAccount(this.obj);
	}
}

/*
 * Carries a login cookie string. Setting obj turns a null into "" and passes the value straight to
 * the shared login service.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brameza.ocsp.controllers.AsyncLoginService;

public class CookieResult extends BaseResult {
	@JsonProperty("obj")
	public String obj;

	public String getObj() {
		return obj;
	}

	@JsonProperty("obj")
	public void setObj(String obj) {
		if (obj == null) {
			this.obj = "";
		} else {
			this.obj = obj;
		}

		AsyncLoginService.getInstance().setCookie(this.obj);
	}
}

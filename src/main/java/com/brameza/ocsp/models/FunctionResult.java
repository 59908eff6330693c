/*
 * Function list reply. A null obj becomes an empty list, and the list is then handed to the shared
 * function service, so that service receives a list, not null, whenever this key is read.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brameza.ocsp.controllers.AsyncFunctionService;

import java.util.ArrayList;
import java.util.List;

public class FunctionResult extends BaseResult {
	@JsonProperty("obj")
	public List<Function> obj;

	public List<Function> getObj() {
		return obj;
	}

	@JsonProperty("obj")
	public void setObj(List<Function> obj) {
		if (obj == null) {
			this.obj = new ArrayList<Function>();
		} else {
			this.obj = obj;
		}
		AsyncFunctionService.getInstance().setFunctionList(this.obj);
	}
}

/*
 * Journal list reply in which a null obj becomes an empty list. Unlike the other list replies,
 * nothing is passed on to a service.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class JournalResult extends BaseResult {
	@JsonProperty("obj")
	public List<Journal> obj;

	public List<Journal> getObj() {
		return obj;
	}

	@JsonProperty("obj")
	public void setObj(List<Journal> obj) {
		if (obj == null) {
			this.obj = new ArrayList<Journal>();
		} else {
			this.obj = obj;
		}
	}
}

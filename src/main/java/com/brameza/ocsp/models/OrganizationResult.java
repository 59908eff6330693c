/*
 * Top of the province, city and organization tree. A null obj becomes an empty list, which is then
 * passed to the shared organization service.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brameza.ocsp.controllers.AsyncOrgService;

import java.util.ArrayList;
import java.util.List;

public class OrganizationResult extends BaseResult {
	@JsonProperty("obj")
	public List<Province> obj;

	public List<Province> getObj() {
		return obj;
	}

	@JsonProperty("obj")
	public void setObj(List<Province> obj) {
		if (obj == null) {
			this.obj = new ArrayList<Province>();
		} else {
			this.obj = obj;
		}

		AsyncOrgService.getInstance().setProvinceList(this.obj);
	}
}

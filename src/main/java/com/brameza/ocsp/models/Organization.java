/*
 * An organization entry in a city's list, holding a code, a full name and a short name read from
 * JSON.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Organization {
	/**
	 * 组织结构代码。如学校代码，部门代码等
	 */
	@JsonProperty("code")
	public String Code;

	/**
	 * 全称
	 */
	@JsonProperty("name")
	public String Name;

	/**
	 * 简称
	 */
	@JsonProperty("shortname")
	public String ShortName;

	@JsonProperty("code")
	public void setCode(String Code) {
		if (Code == null) {
			this.Code = "";
		} else {
			this.Code = Code;
		}
	}

	@JsonProperty("name")
	public void setName(String Name) {
		if (Name == null) {
			this.Name = "";
		} else {
			this.Name = Name;
		}
	}

	@JsonProperty("shortname")
	public void setShortName(String ShortName) {
		// Unlike the code and name setters, this one stores a null short name as null, not as "".
		this.ShortName = ShortName;
	}

}

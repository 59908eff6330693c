/*
 * A city in the province, city and organization tree read from JSON. Its organization list starts
 * empty, and a null list from JSON is replaced with a new empty one. Callers can therefore iterate
 * the list without first checking it for null, whether or not the orgs key was present.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class City {
	@JsonProperty("code")
	public String Code;

	@JsonProperty("name")
	public String Name;

	@JsonProperty("orgs")
	public List<Organization> listOrganization = new ArrayList<Organization>();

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

	@JsonProperty("orgs")
	public void setListOrganization(List<Organization> listOrganization) {
		if (listOrganization == null) {
			this.listOrganization = new ArrayList<Organization>();
		} else {
			this.listOrganization = listOrganization;
		}
	}

}

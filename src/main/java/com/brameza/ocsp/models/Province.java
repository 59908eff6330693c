/*
 * A province holding its cities, the middle link between the organization reply and each city's
 * organizations. The city list starts empty, and a null list from JSON is replaced by a new empty
 * one, so the list is not null after reading.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Province {
	@JsonProperty("code")
	public String Code;

	@JsonProperty("name")
	public String Name;

	@JsonProperty("cities")
	public List<City> listCity = new ArrayList<City>();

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

	@JsonProperty("cities")
	public void setListCity(List<City> listCity) {
		if (listCity == null) {
			this.listCity = new ArrayList<City>();
		} else {
			this.listCity = listCity;
		}
	}

}

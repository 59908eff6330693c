/*
 * Common reply envelope with a numeric return code, a version string and a description. The
 * subclasses add a typed obj payload, and some also notify a service.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BaseResult {
	/**
	 * A primitive, so it stays 0 when the JSON has no retcode key.
	 */
	@JsonProperty("retcode")
	public int RetCode;

	@JsonProperty("version")
	public String Version;

	@JsonProperty("desc")
	public String Description;

	@JsonProperty("desc")
	public void setDescription(String Description) {
		if (Description == null) {
			this.Description = "";
		} else {
			this.Description = Description;
		}
	}

	@JsonProperty("version")
	public void setVersion(String Version) {
		if (Version == null) {
			this.Version = "";
		} else {
			this.Version = Version;
		}
	}
}

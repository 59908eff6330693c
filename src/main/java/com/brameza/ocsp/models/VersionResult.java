/*
 * A reply whose version setter only turns a null into "", without notifying any service.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VersionResult extends BaseResult {
	@JsonProperty("version")
	public void setVersion(String Version) {
		if (Version == null) {
			this.Version = "";
		} else {
			this.Version = Version;
		}
	}
}

/*
 * Overrides the base version setter so that the received version, with null turned into "", is
 * also pushed to the shared app-version service.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brameza.ocsp.controllers.AsyncAppVersionService;

public class AppVersionResult extends BaseResult {

	@JsonProperty("version")
	public void setVersion(String version) {
		if (version == null) {
			this.Version = "";
		} else {
			this.Version = version;
		}

		AsyncAppVersionService.getInstance().setRemoteVersion(Version);
	}
}

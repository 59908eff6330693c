/*
 * Logo reply carrying a Drawable. The setter stores the value as given, with no null replacement,
 * and hands it to the shared logo service.
 */
package com.brameza.ocsp.models;

import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brameza.ocsp.controllers.AsyncLogoService;

public class LogoResult extends BaseResult {
	@JsonProperty("obj")
	public Drawable obj;

	public Drawable getObj() {
		return obj;
	}

	@JsonProperty("obj")
	public void setObj(Drawable obj) {
		this.obj = obj;
		AsyncLogoService.getInstance().setIcon(this.obj);
	}
}

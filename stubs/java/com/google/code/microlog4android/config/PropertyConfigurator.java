// Small stand-in for the microlog4android library, which no registry serves: the logger needs no
// configuration beyond its client id, so configure() keeps the Android log as the only appender.
package com.google.code.microlog4android.config;

import android.content.Context;

public class PropertyConfigurator {

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator();
	}

	public void configure() {
	}
}

// Small stand-in for the microlog4android library, which no registry serves: only the members
// that the app calls. debug writes to the Android log under the client id.
package com.google.code.microlog4android;

import android.util.Log;

public class Logger {
	private String clientID = "microlog";

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void debug(Object message) {
		Log.d(clientID, String.valueOf(message));
	}
}

/*
 * Bluetooth test screen that only logs each string delivered by the base class's receive-data
 * listener, and only while D is true.
 */
package com.brameza.ocsp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BluetoothCmdTestActivity extends BaseBtActivity {
	private static final String TAG = "BluetoothChat";
	private static final boolean D = true;
	Intent intentService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mAppContext is assigned before super.onCreate, so it is already set while the base
		// onCreate runs.
		mAppContext = this;
		super.onCreate(savedInstanceState);
		if (D)
			Log.e(TAG, "+++ ON CREATE +++");
		setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceiveData(String _data) {
				if (D)
					Log.e(TAG, "--- " + _data + " ---");
			}
		});
	}
}

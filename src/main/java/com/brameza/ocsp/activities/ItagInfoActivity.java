/*
 * Displays the iTag information screen from a fixed layout, passing its title to SynComm.setBar.
 */
package com.brameza.ocsp.activities;

import android.os.Bundle;

import com.brameza.ocsp.controllers.SynComm;

public class ItagInfoActivity extends BaseActionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itag_info);
		SynComm.setBar(this, "iTag");
		// An empty listener, so a logon change has no effect here.
		setOnLogonChangedListener(new OnLogonChangedListener() {

			@Override
			public void onLogonChanged(Boolean _logon) {
			}

		});
	}
}

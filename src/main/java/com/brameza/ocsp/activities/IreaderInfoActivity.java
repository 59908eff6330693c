/*
 * Displays the iReader information screen from a fixed layout and passes its title to
 * SynComm.setBar.
 */
package com.brameza.ocsp.activities;

import android.os.Bundle;

import com.brameza.ocsp.controllers.SynComm;

public class IreaderInfoActivity extends BaseActionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ireader_info);
		SynComm.setBar(this, "iReader");

		// The listener body is empty, so logging on or off leaves this screen unchanged.
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {

			}

		});
	}
}

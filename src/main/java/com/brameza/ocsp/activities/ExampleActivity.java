/*
 * Shows a screen titled 示例 with its layout and a logon listener that does nothing when the logon
 * state changes.
 */
package com.brameza.ocsp.activities;

import android.os.Bundle;

import com.brameza.ocsp.controllers.SynComm;

public class ExampleActivity extends BaseActionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example);
		SynComm.setBar(this, "示例");
		setOnLogonChangedListener(new OnLogonChangedListener() {

			@Override
			public void onLogonChanged(Boolean _logon) {
			}

		});
	}
}

/*
 * Builds the library preference screen from an XML resource and sets up the action bar with a
 * title, standard navigation, an up arrow and a home icon.
 */
package com.brameza.ocsp.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;

public class LibraryModuleListActivity extends BaseActionPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.library_preferences);
		getSupportActionBar().setTitle("我的图书馆");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.home);
		// Logon changes are ignored because the listener body is empty.
		setOnLogonChangedListener(new OnLogonChangedListener() {

			@Override
			public void onLogonChanged(Boolean _logon) {

			}

		});
	}
}

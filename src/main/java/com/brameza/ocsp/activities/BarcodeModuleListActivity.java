/*
 * Shows the barcode menu as a preference screen loaded from an XML resource. The action bar uses
 * standard navigation, a barcode title, an up button and a home icon.
 */
package com.brameza.ocsp.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;

/**
 *  二维码列表界面
 */
@SuppressWarnings("deprecation")
public class BarcodeModuleListActivity extends BaseActionPreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.barcode_preferences);
        getSupportActionBar().setTitle("二维码");
        // 标准导航模式
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.home);
        // The logon listener is empty, so login changes do not affect this list.
        setOnLogonChangedListener(new OnLogonChangedListener(){
			@Override
			public void onLogonChanged(Boolean _logon) {
			}});
	}
}

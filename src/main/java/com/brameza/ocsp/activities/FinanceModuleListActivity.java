/*
 * Preference screen built from finance_preferences, under an action bar titled 移动财务 with standard
 * navigation, up navigation and the home icon.
 */
package com.brameza.ocsp.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;

public class FinanceModuleListActivity extends BaseActionPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.finance_preferences);

        getSupportActionBar().setTitle("移动财务");
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.home);

        // The registered logon listener is empty, so logon changes trigger nothing on this screen.
        setOnLogonChangedListener(new OnLogonChangedListener() {
            @Override
            public void onLogonChanged(Boolean _logon) {
            }
        });
    }
}

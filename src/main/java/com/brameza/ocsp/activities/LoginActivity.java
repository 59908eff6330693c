/*
 * Collects a username and password, hands them to the shared AsyncLoginService instance, and
 * closes the screen once that service reports an authenticated result. onCreate registers the
 * activity with OcspApplication and styles the action bar. It then calls initView before listener,
 * because the click handler uses the button that initView looks up. On each click a fresh receive
 * listener is installed on the service before the asynchronous request starts, and failures
 * produce no reaction. The options menu offers up navigation and a settings screen.
 */
package com.brameza.ocsp.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncLogoService;
import com.brameza.ocsp.controllers.OcspApplication;
import com.brameza.ocsp.controllers.SynComm;

public class LoginActivity extends SherlockActivity {
	private EditText etUsr;
	private EditText etPwd;
	private Button btnOk;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		OcspApplication.getInstance().addActivity(this);
		this.mContext = this.getApplicationContext();

		// getIcon can return null, and in that case the default bar background is kept.
		if (AsyncLogoService.getInstance().getIcon() != null)
			getSupportActionBar().setBackgroundDrawable(
					AsyncLogoService.getInstance().getIcon());
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SynComm.setBar(this, "登录");
		initView();
		listener();
	}

	private void initView() {
		etUsr = (EditText) findViewById(R.id.login_user_content);
		etPwd = (EditText) findViewById(R.id.login_pwd_content);
		btnOk = (Button) findViewById(R.id.login_ok_btn);

		// Prefills the stored default username; when it is not blank, focus moves straight to the
		// password field.
		etUsr.setText(AsyncLoginService.getInstance().getDefaultUsername());
		if (!AsyncLoginService.getInstance().getDefaultUsername().trim()
				.equals(""))
			etPwd.requestFocus();
	}

	private void listener() {
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set before asyncTask is called so that the response is delivered
				// to this callback.
				AsyncLoginService.getInstance().setOnRecvDataListener(
						new AsyncBaseService.OnRecvDataListener() {

							@SuppressLint("ShowToast")
							@Override
							public void onRecvSuccess(Object _objBase) {
								// A successful receive alone is not enough: the screen closes only
								// if the service also reports the session as authenticated.
								if (AsyncLoginService.getInstance().isAuthened()) {
									Toast.makeText(mContext.getApplicationContext(),
											"登录成功", Toast.LENGTH_LONG).show();
									finish();
								}
							}

							@Override
							public void onRecvFailue(Throwable error,
									String message) {
							}
						});
				// Both fields are trimmed, so leading or trailing spaces in the username or
				// password are never sent.
				AsyncLoginService.getInstance().asyncTask(mContext,
						etUsr.getText().toString().trim(),
						etPwd.getText().toString().trim());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and simply closes the
		// login screen.
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_settings:
			Intent intentSetting = new Intent();
			intentSetting.setClass(this, SettingActivity.class);
			this.startActivity(intentSetting);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}

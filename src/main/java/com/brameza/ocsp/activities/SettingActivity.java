/*
 * Preference screen whose action-bar item switches between login and logout. The item's title is
 * re-read from the login service when the menu is created, when LoginActivity returns with request
 * code 12343, and in onStart once the menu exists. Logout goes through a confirmation dialog that
 * sends the logout request, sets the title to login at once and calls a listener that does
 * nothing. Responses from the logout service are only logged.
 */
package com.brameza.ocsp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncLogoutService;
import com.brameza.ocsp.controllers.OcspApplication;

public class SettingActivity extends SherlockPreferenceActivity {

	/**
	 * Kept from onCreateOptionsMenu and null before the menu is built, which is why onStart checks
	 * it.
	 */
	private Menu menuLogon;
	/**
	 * Deliberately empty, so this screen does not react to logon changes beyond its own title
	 * updates.
	 */
	protected BaseActionActivity.OnLogonChangedListener logonChangedListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_preferences);

		// Application context used for the logout request.
		mAppContext = getApplicationContext();
		// 退出销毁时 使用
		OcspApplication.getInstance().addActivity(this);

		getSupportActionBar().setTitle("设置");
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setIcon(R.drawable.home);

		// 设置界面不随登录状态变化
		logonChangedListener = new BaseActionActivity.OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
			}
		};

		// Replaces the logout service's listener. Both outcomes are only written to the log.
		AsyncLogoutService.getInstance().setOnRecvDataListener(
				new AsyncBaseService.OnRecvDataListener() {

					@Override
					public void onRecvSuccess(Object _objBase) {
						Log.d("asd", "asd");
					}

					@Override
					public void onRecvFailue(Throwable t, String message) {
						Log.d("aaa", "aaa");
					}
				});

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			// When logged in, the item asks to confirm logout. Otherwise it opens LoginActivity
			// for a result under request code 12343, which onActivityResult matches.
			case R.id.menu_logon: {
				// 如果已经登录 退出
				if (AsyncLoginService.getInstance().isAuthened()) {
					confirmExit();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					this.startActivityForResult(intent, 12343);
				}
			}
			break;
			default:
				// Items not handled here go to the superclass. Handled items fall through to
				// return true.
				return super.onOptionsItemSelected(item);
		}
		return true;

	}


	protected Context mAppContext;

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_setting, menu);
		menuLogon = menu;
		MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
		if (AsyncLoginService.getInstance().isAuthened())
			logonItem.setTitle("登出");
		else
			logonItem.setTitle("登录");
		return true;
	}

	@Override
	// 登录成功 修改menu
	protected void onActivityResult(final int requestCode, final int resultCode,
	                                final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The title is recomputed from the service state whatever resultCode is, so a cancelled
		// login still leaves the right label.
		if (requestCode == 12343) {
			MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
			if (AsyncLoginService.getInstance().isAuthened())
				logonItem.setTitle("登出");
			else
				logonItem.setTitle("登录");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 修改标题
        if (menuLogon != null){
            MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
            if (logonItem != null) {
                if (AsyncLoginService.getInstance().isAuthened())
                    logonItem.setTitle("登出");
                else
                    logonItem.setTitle("登录");
            }

        }

	}

	/***
	 * 登出提示框
	 *
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("确定登出吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Not cancelable, so only the two buttons close the dialog.
		builder.setCancelable(false);

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
					                    final int which) {
						// 登出
						AsyncLogoutService.getInstance().asyncTask(mAppContext);
						// The title switches to login right away, without waiting for the logout
						// response.
						menuLogon.findItem(R.id.menu_logon).setTitle("登录");
						logonChangedListener.onLogonChanged(false);
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
					                    final int which) {

						return;
					}
				});
		AlertDialog mDialog = builder.create();
		// Shown as a system alert window type, which Android allows only when the app holds the
		// system-alert-window permission.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}

}

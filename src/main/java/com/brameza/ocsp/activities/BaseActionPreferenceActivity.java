/*
 * Preference-screen counterpart of BaseActionActivity, with the same action bar setup, Up
 * handling, settings item and confirmed logout, but without the event bus registration. The logon
 * listener is notified every time the logon title is set, including when the menu is created and
 * on each later onStart, so a subclass receives the current state even without any login change.
 * Logins go through a single request code, 12343, and a failed login leaves the screen open.
 */
package com.brameza.ocsp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brameza.ocsp.R;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncLogoService;
import com.brameza.ocsp.controllers.AsyncLogoutService;
import com.brameza.ocsp.controllers.OcspApplication;

public class BaseActionPreferenceActivity extends SherlockPreferenceActivity {
	protected final String TAG = BaseActionActivity.class.getSimpleName();

	protected Menu menuLogon;
	
	protected Context mAppContext;
	private Context dlgContext;
	/**
	 * Invoked unguarded from onCreateOptionsMenu, onStart, onActivityResult and the logout dialog,
	 * so a subclass must set it during its own onCreate, before the menu is built.
	 */
	protected OnLogonChangedListener logonChangedListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getApplicationContext();
		OcspApplication.getInstance().addActivity(this);
		dlgContext = this;
		
		if (AsyncLogoService.getInstance().getIcon() != null) {
			getSupportActionBar().setBackgroundDrawable(
					AsyncLogoService.getInstance().getIcon());
		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Only logs; the visible logout state is switched in confirmExit when the task starts.
		AsyncLogoutService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener(){
			
	        	@Override
	        	public void onRecvSuccess(Object _objBase) {
	        	    	Log.d("asd", "asd");
	        	}

	        	@Override
	        	public void onRecvFailue(Throwable error, String message) {
	        	    	Log.d("aaa", "aaa");
	        	    
	        	}
			
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_settings:
			Intent intentSetting = new Intent();
			intentSetting.setClass(mAppContext, SettingActivity.class);
			startActivity(intentSetting);
			break;
		case R.id.menu_logon:
			if (AsyncLoginService.getInstance().isAuthened()) {
				confirmExit();
			} else {
				// Login result comes back to onActivityResult under 12343, the only request code
				// handled there.
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 12343);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.base_action, menu);
		menuLogon = menu;

		MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
		if (AsyncLoginService.getInstance().isAuthened()) {
			logonItem.setTitle("登出");
			// Notifying here lets a subclass match its preferences to the login state from the
			// moment the menu appears.
			logonChangedListener.onLogonChanged(true);
		} else {
			logonItem.setTitle("登录");
			logonChangedListener.onLogonChanged(false);
		}

		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Retitles and notifies only; unlike the base action activity there is no result-code
		// check and the screen is never finished.
		if (requestCode == 12343) {
			MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
			if (AsyncLoginService.getInstance().isAuthened()) {
				logonItem.setTitle("登出");
				logonChangedListener.onLogonChanged(true);
			} else {
				logonItem.setTitle("登录");
				logonChangedListener.onLogonChanged(false);
			}
		}
	}

	protected void onStart(){
		super.onStart();
		// Before the first menu creation nothing is retitled or notified, so the listener is not
		// yet required on the first start.
		if(menuLogon != null){
			MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
			if(logonItem != null){
				if (AsyncLoginService.getInstance().isAuthened()) {
					logonItem.setTitle("登出");
					logonChangedListener.onLogonChanged(true);
				} else {
					logonItem.setTitle("登录");
					logonChangedListener.onLogonChanged(false);
				}	
			}			
		}
	}
	
	public interface OnLogonChangedListener {
		void onLogonChanged(Boolean logon);
	}
	
	public void setOnLogonChangedListener(OnLogonChangedListener listener) {
		logonChangedListener = listener;
	}

	private void confirmExit() {
		// Asks before logging out; cancelling leaves the login state and title unchanged.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("确定登出吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 启动登出任务。
						AsyncLogoutService.getInstance().asyncTask(mAppContext);
	
					    	// Switched to the logged-out title immediately, without waiting for
					    	// the logout task's result.
					    	menuLogon.findItem(R.id.menu_logon).setTitle("登录");
						logonChangedListener.onLogonChanged(false);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog mDialog = builder.create();
        	// Shown as a system alert window type instead of a dialog bound to this activity's
        	// window.
        	mDialog.getWindow().setType(
        		    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        	mDialog.show();
	}
}

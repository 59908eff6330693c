/*
 * Base screen for action-bar activities: it registers with the event bus and the application's
 * activity list, puts the loaded logo behind the action bar and turns the home icon into an Up
 * button that finishes the screen. The shared menu has a settings item and a logon item whose
 * title follows AsyncLoginService.isAuthened, refreshed in onCreateOptionsMenu, onStart,
 * onActivityResult and after a confirmed logout. Subclasses register an OnLogonChangedListener
 * that is told the new login state after each login result and each logout; dialog helpers close
 * either this screen or the whole app.
 */
package com.brameza.ocsp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brameza.ocsp.R;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncLogoService;
import com.brameza.ocsp.controllers.AsyncLogoutService;
import com.brameza.ocsp.controllers.BusProvider;
import com.brameza.ocsp.controllers.OcspApplication;

public class BaseActionActivity extends SherlockActivity {
	protected final String TAG = BaseActionActivity.class.getSimpleName();

	/**
	 * Holds the menu given to onCreateOptionsMenu and stays null until then; onStart checks for
	 * null, but onActivityResult and the logout dialog use it directly.
	 */
	protected Menu menuLogon;
	
	protected Context mAppContext;
	/**
	 * Called without a null check after a login result and after a confirmed logout, so a subclass
	 * must set it before either can happen.
	 */
	protected OnLogonChangedListener logonChangedListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册Bus服务
		BusProvider.getInstance().register(this);
		OcspApplication.getInstance().addActivity(this);
		mAppContext = getApplicationContext();
		
		// The logo drawable is applied only if AsyncLogoService already holds one; otherwise the
		// default action bar background stays.
		if (AsyncLogoService.getInstance().getIcon() != null) {
			getSupportActionBar().setBackgroundDrawable(
					AsyncLogoService.getInstance().getIcon());
		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// The Up affordance arrives as android.R.id.home, which onOptionsItemSelected answers by
		// finishing this activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The logout service's result listener only logs, so the menu title and the subclass
		// listener are updated in confirmExit as soon as the task starts, not when it reports
		// back.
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
		// Items handled here report true; any other item is left to the superclass.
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
			// The logon item toggles: when authenticated it asks for confirmation before logging
			// out, otherwise it opens LoginActivity under request code 12348.
			if (AsyncLoginService.getInstance().isAuthened()) {
				confirmExit();
			} else {
				loginFromMenu();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.base_action, menu);
		// Kept so that later login changes can retitle the logon item without the menu being
		// rebuilt.
		menuLogon = menu;

		MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
		if (AsyncLoginService.getInstance().isAuthened()) {
			logonItem.setTitle("登出");
		} else {
			logonItem.setTitle("登录");
		}

		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 12343 comes from login() and 12348 from loginFromMenu(); both retitle and notify,
		// but only the 12343 path closes this screen when still unauthenticated and resultCode is
		// not 200, e.g. RESULT_CANCELED (0) finishes it while 200 keeps it open.
		if (requestCode == 12343) {
			MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
			if (AsyncLoginService.getInstance().isAuthened()) {
				logonItem.setTitle("登出");
				logonChangedListener.onLogonChanged(true);
			} else {
				// 设置登录按钮，并且退出界面推出。
				logonItem.setTitle("登录");
				logonChangedListener.onLogonChanged(false);
				if (resultCode != 200)
					finish();
			}
		}else if(requestCode == 12348){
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
		// On the first start the menu does not exist yet, so nothing is retitled; on later starts
		// the title catches up with login changes made on other screens.
		if(menuLogon != null){
			MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
			if(logonItem != null){
				if (AsyncLoginService.getInstance().isAuthened()) {
					logonItem.setTitle("登出");
				} else {
					logonItem.setTitle("登录");
				}	
			}			
		}
	}

	/**
	 * Logs out only after the user confirms in a non-cancelable dialog; the negative button just
	 * dismisses it.
	 */
	private void confirmExit() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定登出吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 启动登出任务。
						AsyncLogoutService.getInstance().asyncTask(mAppContext);
	
						// Title and listener switch to the logged-out state right after the
						// asynchronous task is started, without waiting for its outcome.
						menuLogon.findItem(R.id.menu_logon).setTitle("登录");
						logonChangedListener.onLogonChanged(false);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog mDialog = builder.create();
		// Shown as a system alert window instead of a dialog bound to this activity's window.
		mDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}
	
	public interface OnLogonChangedListener {
		void onLogonChanged(Boolean logon);
	}
	
	public void setOnLogonChangedListener(OnLogonChangedListener listener) {
		logonChangedListener = listener;
	}
	
	/**
	 * Entry point for subclasses; its request code 12343 makes onActivityResult close this screen
	 * if the login does not succeed.
	 */
	public void login(){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivityForResult(intent, 12343);
	}
	
	private void loginFromMenu(){
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, 12348);
	}
	
	/**
	 * Non-cancelable message whose only button finishes this activity, leaving the rest of the app
	 * running.
	 */
	protected void exitActivity(String _title, String _msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(_title);
				
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(_msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		final AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}

	/**
	 * 弹窗退出。
	 * @param _msg
	 */
	protected void exitAppForce(String _title, String _msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(_title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(_msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike exitActivity, confirming hands over to the application object's
						// exit rather than finishing just this screen.
						OcspApplication.getInstance().exit();
					}
				});
		final AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}

	@Override
	protected void onStop() {		
		super.onStop();		
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate and runs before super.onDestroy.
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}
	
}

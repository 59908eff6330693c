/*
 * Password-change form. It checks locally that the two new-password entries match and then sends
 * the old and new passwords through AsyncOcsChangePasswordService. If the service needs
 * authentication and there is no session, login starts in onCreate, and onStart enables the OK
 * button once authenticated. Return code 0 closes the screen with the server's description, 2
 * restarts login, and a network failure re-enables the button.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsChangePasswordService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BaseResult;

public class ChgPwdActivity extends BaseActionActivity {
	private Context mContext;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etRenewPwd;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chg_pwd);
		mContext = getApplicationContext();
		SynComm.setBar(this, "修改密码");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		listeners();
		if (AsyncOcsChangePasswordService.getInstance().getAuthenType() != AuthenType.None
				&& !AsyncLoginService.getInstance().isAuthened()) {
			super.login();
		}
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
				
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen returns to view, such as after login, and enables OK only when
		// authenticated.
		if (AsyncOcsChangePasswordService.getInstance().getAuthenType() != AuthenType.None
				&& AsyncLoginService.getInstance().isAuthened()) {
			btnOk.setEnabled(true);
		}
	}
	private void initView() {
		etOldPwd = (EditText) this.findViewById(R.id.chg_pwd_old_edit);
		etNewPwd = (EditText) this.findViewById(R.id.chg_pwd_new_edit);
		etRenewPwd = (EditText) this.findViewById(R.id.chg_pwd_renew_edit);
		btnOk = (Button) this.findViewById(R.id.chg_pwd_ok_btn);
	}

	private void listeners() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comparison uses trimmed text, so "abc " and "abc" count as equal; the old
				// password is not checked locally.
				if (!etNewPwd.getText().toString().trim()
						.equals(etRenewPwd.getText().toString().trim())) {
					SynComm.viewDialog(mContext, "新密码必须一致");
				} else {
					AsyncOcsChangePasswordService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
						@Override
						public void onRecvSuccess(Object _objBase) {
							// Code 0 shows the server's Description and exits; code 2 asks for
							// login again; other codes leave the form open.
							switch (((BaseResult)_objBase).RetCode) {
							case 0:
								exitActivity("修改密码", ((BaseResult)_objBase).Description);
								break;
							case 2:
								login();
								break;
							default:
								break;
							}
						}

						@Override
						public void onRecvFailue(Throwable arg0, String arg1) {
							// On a transport failure, the button is enabled again so the user can
							// retry.
							btnOk.setEnabled(true);
						}
					});
					// Trimmed values are sent, matching the trimmed comparison above.
					AsyncOcsChangePasswordService.getInstance().asyncTask(mContext,
							etOldPwd.getText().toString().trim(),
							etNewPwd.getText().toString().trim());
				}
			}
		});
	}
	/**
	 * Bus subscriber: a posted CloseNotify logs the sending class and closes this screen.
	 */
	@Subscribe
	public void BaseFinish(AsyncBaseService.CloseNotify _cn)
	{
		Log.d("refused function",_cn.fromClass);
		finish();
	}
}

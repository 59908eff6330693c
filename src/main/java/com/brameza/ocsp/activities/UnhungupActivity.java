/*
 * Sends a card-unlock request with the entered query password when OK is pressed. If the unlock
 * service needs authentication and no one is logged in, login starts on create. The logon-changed
 * listener does nothing. A response with code 0 closes the screen with the server's description,
 * code 2 starts login again, and network failures are ignored.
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
import com.brameza.ocsp.controllers.AsyncOcsCardUnlockService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BaseResult;

public class UnhungupActivity extends BaseActionActivity {

	private EditText etQueryPwd;
	private Button btnOk;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unhungup);
		mContext = getApplicationContext();
		etQueryPwd = (EditText) findViewById(R.id.unhungup_query_pwd_edit);
		btnOk = (Button) findViewById(R.id.unhungup_ok_btn);

		// 头部条
		SynComm.setBar(this, "解挂");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (AsyncOcsCardUnlockService.getInstance().getAuthenType() != AuthenType.None && !AsyncLoginService.getInstance().isAuthened()){
            super.login();
        }

		listeners();

        // 注册登录监听事件
        setOnLogonChangedListener(new OnLogonChangedListener() {

            @Override
            public void onLogonChanged(final Boolean _logon) {

            }
        });

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void listeners()
	{

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unhungup();
			}
		});

	}

	/**
	 * Installs a fresh result listener on the unlock service before each request, so every press
	 * is handled by its own listener.
	 */
	private void unhungup()
	{
		// ocsvice接口调用结果回调
		AsyncOcsCardUnlockService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {

			@Override
			public void onRecvSuccess(Object _objBase) {

				// 判断结果
				switch (((BaseResult)_objBase).RetCode){
					case 0:
						exitActivity("解挂", ((BaseResult)_objBase).Description);
						break;
					case 2:
						// Code 2 starts login but leaves this screen open so the user can retry.
						// Other codes are ignored.
						login();
						break;
					default:
						break;
				}
			}

			@Override
			public void onRecvFailue(Throwable throwable, String message) {

			}

		});

		// 提交解挂请求
		AsyncOcsCardUnlockService.getInstance().asyncTask(mContext, etQueryPwd.getText().toString().trim());
	}

	/**
	 * Any CloseNotify received on the bus closes this screen. fromClass is only logged.
	 */
	@Subscribe
	public void BaseFinish(AsyncBaseService.CloseNotify _cn){
		Log.d("refused function", _cn.fromClass);
		this.finish();
	}
}

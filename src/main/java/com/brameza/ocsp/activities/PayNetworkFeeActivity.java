/*
 * Lets a user pay a network fee from the card balance shown on screen. On create it loads the
 * account through AsyncOcsAccountService in execTask to show that balance, running login first
 * when the pay service requires authentication and no login is held. Pressing OK converts the
 * entered amount with SynComm.yuan2Cent and sends it with the pay password through
 * AsyncOcsPayNetFeeService. Each service reports back through a listener set just before its
 * request: RetCode 0 is success, 2 leads to login, and other codes are ignored. A CloseNotify bus
 * event finishes the activity.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsAccountService;
import com.brameza.ocsp.controllers.AsyncOcsPayNetFeeService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.Account;
import com.brameza.ocsp.models.AccountResult;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BaseResult;

public class PayNetworkFeeActivity extends BaseActionActivity {

	private EditText etMoney;
	private EditText etPayPwd;
	private Button btnOk;
	private Context mContext;
	private TextView tvCardBalance;
	private Account mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_network_fee);
		mContext = this.getApplicationContext(); // 获得当前Application对象
		etMoney = (EditText) findViewById(R.id.pay_network_fee_money_edit);
		etPayPwd = (EditText) findViewById(R.id.pay_network_fee_pay_pwd_edit);
		btnOk = (Button) findViewById(R.id.pay_network_fee_ok_btn);
		tvCardBalance = (TextView) findViewById(R.id.pay_network_fee_card_balance_text);
		SynComm.setBar(this, "网费缴费");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		if (AsyncOcsPayNetFeeService.getInstance().getAuthenType() != AuthenType.None && !AsyncLoginService.getInstance().isAuthened()) {
			super.login();
		} else {
			execTask();
		}
		listeners();
		
		etMoney.addTextChangedListener(new RmbWatcher(etMoney));
		
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
				if (_logon && AsyncOcsPayNetFeeService.getInstance().getAuthenType() != AuthenType.None) {
					execTask();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The button is enabled here only when authentication is required and already held;
		// otherwise its enabled state is left as it is.
		if (AsyncOcsPayNetFeeService.getInstance().getAuthenType() != AuthenType.None && AsyncLoginService.getInstance().isAuthened()) {
			btnOk.setEnabled(true);
		}
	}

	private void listeners() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener is set on each click, just before asyncTask is called, so the
				// reply is handled with this activity's views.
				AsyncOcsPayNetFeeService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {

					@Override
					public void onRecvSuccess(Object _objBase) {
						switch (((BaseResult) _objBase).RetCode) {
						case 0:
							// The amount in the message is read from the field when the reply
							// arrives, not when the request was sent.
							PayNetworkFeeActivity.this.exitActivity("网费缴费",((BaseResult) _objBase).Description + "\n" + "网费金额:" + etMoney.getText().toString().trim());
							break;
						case 2:
							login();
							break;
						}
					}

					@Override
					public void onRecvFailue(Throwable throwable, String text_content) {
						// Re-enables the button that execTask's failure path disables, and reloads
						// the balance when a login is held.
						btnOk.setEnabled(true);
						if (AsyncLoginService.getInstance().isAuthened() && AsyncOcsPayNetFeeService.getInstance().getAuthenType() != AuthenType.None) {
							execTask();
						}
					}

				});

				try {
					// If yuan2Cent throws NumberFormatException, the request is never sent and a
					// dialog is shown instead.
					String strMoney = SynComm.yuan2Cent(etMoney.getText().toString().trim());
					AsyncOcsPayNetFeeService.getInstance().asyncTask(mContext, etPayPwd.getText().toString().trim(), strMoney);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					SynComm.viewDialog(mContext,"金额必须是数字和\".\"");
				}
			}
		});

	}

	private void execTask() {
		AsyncOcsAccountService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
			@Override
			public void onRecvSuccess(Object _objBase) {
				// RetCode 0 shows the balance; 2 runs login and closes this screen; any other code
				// leaves the screen unchanged.
				switch (((AccountResult) _objBase).RetCode) {
				case 0:
					try {
						mAccount = ((AccountResult) _objBase).obj;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mAccount != null) {
						try {
							// If cent2Yuan cannot parse the balance, the exception is only printed
							// and the earlier text stays in place.
							tvCardBalance.setText("校园卡内余额：" + SynComm.cent2Yuan(mAccount.CardBalance));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					login();
					PayNetworkFeeActivity.this.finish();
					break;
				}
			}

			@Override
			public void onRecvFailue(Throwable throwable, String text_content) {
				tvCardBalance.setText("校园卡内余额：网络错误，请退出重试");
				// Only onStart or a pay failure reply enables the button again.
				btnOk.setEnabled(false);
			}
		});
		AsyncOcsAccountService.getInstance().asyncTask(mContext);
	}
	@Subscribe
	public void BaseFinish(AsyncBaseService.CloseNotify _cn) {
		Log.d("refused function", _cn.fromClass);
		this.finish();
	}
}

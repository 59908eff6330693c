/*
 * Sends a transfer from the user's card account to another person given by ID and name, and shows
 * the card balance first. onCreate fetches the balance at once when the service needs no
 * authentication or a login already exists. Otherwise it starts a login, and the logon listener
 * fetches the balance after it succeeds. Each OK click registers a result listener on the shared
 * transfer service, then sends the pay password, the converted amount, the target ID and the name.
 * A CloseNotify bus event finishes the screen.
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
import com.brameza.ocsp.controllers.AsyncAirRechargeService;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsAccountService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.Account;
import com.brameza.ocsp.models.AccountResult;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BaseResult;

/**
 * 空中加油模块
 */
public class AirRechargeActivity extends BaseActionActivity {
	private Context mContext;                              //上下文
	/**
	 * Set from a successful balance reply; if reading the reply throws, it keeps its earlier
	 * value.
	 */
	private Account mAccount;                                  //账户信息
	private EditText etTargetId;                           //被转账学号
	private EditText etTargetName;                         //被转账姓名
	private EditText etMoney;                              //转账金额
	private EditText etPayPwd;                             //支付密码
	private Button btnOk;                                  //确定按钮
	private TextView tvCardBalance;                        //余额标签
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_recharge);
		
		mContext = getApplicationContext();
		
		etTargetId = (EditText)findViewById(R.id.air_recharge_to_idno_edit);
		etTargetName = (EditText)findViewById(R.id.air_recharge_to_name_edit);
		etMoney = (EditText)findViewById(R.id.air_recharge_money_edit);
		etPayPwd = (EditText)findViewById(R.id.air_recharge_pay_pwd_edit);
		btnOk = (Button)findViewById(R.id.air_recharge_ok_btn);
		tvCardBalance = (TextView) findViewById(R.id.air_recharge_card_balance_text);
		SynComm.setBar(AirRechargeActivity.this, "空中加油");

		// 执行任务
		//未授权或者已经登陆时，无需另异步登陆，直接异步访问
		if(AsyncAirRechargeService.getInstance().getAuthenType() == AuthenType.None
		   || AsyncLoginService.getInstance().isAuthened())
		{
			execTask();
		}
		// 执行登录
		else
		{
			super.login();
		}
	
		listeners();
		
		etMoney.addTextChangedListener(new RmbWatcher(etMoney));
		
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon)
			{
				// With AuthenType.None the balance was already requested in onCreate, so only
				// authenticated services fetch it here after login.
				if(_logon && AsyncAirRechargeService.getInstance().getAuthenType() != AuthenType.None)
				{
					execTask();
				}
			}
		});
     
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Re-enables OK on each start once logged in, which undoes the disable made by a failed
		// balance query.
		if(AsyncAirRechargeService.getInstance().getAuthenType() != AuthenType.None
			&& AsyncLoginService.getInstance().isAuthened())
		{
			btnOk.setEnabled(true);
		}
	}
	
	/**
	 * 按钮监听
	 */
	private void listeners(){
		// 确定按钮
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 接收数据
				AsyncAirRechargeService.getInstance().setOnRecvDataListener(
					new AsyncBaseService.OnRecvDataListener(){
						@Override
						public void onRecvSuccess(Object _objBase){
							// 判断错误码
							switch(((BaseResult)_objBase).RetCode){
								// Code 0 closes the screen through exitActivity with the server
								// description and the amount text as typed, not the value from
								// yuan2Cent.
								case 0:		// 正常
			 				   
									exitActivity("空中加油",(((BaseResult)_objBase).Description)
												 + "\n" + "转账金额:" + etMoney.getText().toString().trim()
												);
									break;
			   
								// Code 2 asks for login again and keeps the screen open; any other
								// code is ignored.
								case 2:	// 重新登录
									login();
									break;
								default:
									break;
							}
						}
			 
						@Override
						public void onRecvFailue(Throwable error, String message){
							// After a failed transfer OK becomes usable again, and for a logged-in
							// authenticated service the balance is reloaded.
							btnOk.setEnabled(true);
							
							if(AsyncLoginService.getInstance().isAuthened()
								&& AsyncAirRechargeService.getInstance().getAuthenType() != AuthenType.None)
							{
								execTask();
							}
						}
					}
				);
				// 执行任务
				try {
					// A NumberFormatException from yuan2Cent skips the request entirely and only
					// shows the dialog.
					String strMoney =SynComm.yuan2Cent(etMoney.getText().toString().trim());
					AsyncAirRechargeService.getInstance().asyncTask(mContext,
													   etPayPwd.getText().toString().trim(),
													   strMoney,
													   etTargetId.getText().toString().trim(),
													   etTargetName.getText().toString().trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					SynComm.viewDialog(mContext, "金额必须是数字和\".\"");
				}
				
				
			}
		});
	}
 
	/**
	 * Loads the account through the shared account service and shows CardBalance, passed through
	 * cent2Yuan, in the label. Code 2 starts a login and finishes this screen. A network failure
	 * writes an error into the label and disables OK.
	 */
	private void execTask(){
		// 接收数据
		AsyncOcsAccountService.getInstance().setOnRecvDataListener(
			new AsyncBaseService.OnRecvDataListener(){
				@Override
				public void onRecvSuccess(Object _objBase){
					// 判断错误码 
					switch(((AccountResult)_objBase).RetCode){
						case 0:		// 正常
							try {
								
								mAccount = ((AccountResult)_objBase).obj;
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A reply with no account object leaves the label unchanged.
							if(mAccount != null){
								// 设置校园卡内余额
								try {
									tvCardBalance.setText("校园卡内余额："+SynComm.cent2Yuan(mAccount.CardBalance));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							break;
									  
						case 2:	// 重新登录
							login();
							finish();
							break;
						default:
							break;
					}
				}
					 
				@Override
				public void onRecvFailue(Throwable error, String message){
					// 更新校园卡内余额
					tvCardBalance.setText("校园卡内余额：网络错误，请退出重试");
					// 按钮不可用
					btnOk.setEnabled(false);
				}
			}
		);
		// 执行任务
		AsyncOcsAccountService.getInstance().asyncTask(mContext);
    }
    
    /**
     * Otto subscriber: when a CloseNotify reaches it, it logs the sender class and finishes the
     * activity.
     */
    @Subscribe
	public void BaseFinish(AsyncBaseService.CloseNotify _cn)
	{
		Log.d("refused function",_cn.fromClass);
		finish();
	}
}

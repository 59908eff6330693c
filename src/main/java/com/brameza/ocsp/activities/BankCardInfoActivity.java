/*
 * Queries a bank card balance with a query password and shows the result on a separate text
 * screen. onCreate starts a login only when the service needs authentication and nobody is logged
 * in; nothing is fetched until OK is pressed. Each click registers a result listener on the shared
 * bank card service and sends the trimmed password.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsBankCardService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BankCard;
import com.brameza.ocsp.models.BankCardResult;

/**
 * 银行卡余额查询界面
 */
public class BankCardInfoActivity extends BaseActionActivity {
	private Context mContext;                          //上下文
	/**
	 * Card from the latest successful reply, read by getBankCardInfoString to build the shown
	 * text.
	 */
	private BankCard mBankCard;                             //账户信息
	private EditText etQueryPwd;                       //查询密码
	private Button btnOk;                              //确定按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_info);
		mContext = getApplicationContext();
		
		etQueryPwd = (EditText)findViewById(R.id.bank_card_info_query_pwd_edit);
		btnOk = (Button)findViewById(R.id.bank_card_info_ok_btn);
		SynComm.setBar(BankCardInfoActivity.this, "银行卡余额");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// 需要认证且尚未登录时先登录
		if(AsyncOcsBankCardService.getInstance().getAuthenType() != AuthenType.None
		   && !AsyncLoginService.getInstance().isAuthened()){
			super.login();
		}
		viewUserInfo();
		listeners();
		
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
				
			}
		});
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// OK is enabled here only for a service that needs authentication once logged in;
		// otherwise this leaves the button as it is.
		if(AsyncOcsBankCardService.getInstance().getAuthenType() != AuthenType.None
		&& AsyncLoginService.getInstance().isAuthened())
		{
			btnOk.setEnabled(true);
		}
	}
 
	private void viewUserInfo(){
	}
	
	/**
	 * 按钮监听
	 */
	private void listeners(){
		// 确定按钮
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				execQuery();
			}
	    });
	 }
 
   /**
    * 执行查询
    */
   private void execQuery(){
		// 接收数据
		AsyncOcsBankCardService.getInstance().setOnRecvDataListener(
				       new AsyncBaseService.OnRecvDataListener(){
						@Override
						public void onRecvSuccess(Object _objBase){
							// 判断错误码 
							switch(((BankCardResult)_objBase).RetCode){
								// Code 0 with a card opens OcspSimpleTextContentActivity with
								// Title and Content extras; a null card ends the screen through
								// exitActivity instead.
								case 0:		// 正常
									try { 
									   // If reading the result throws, mBankCard keeps its previous
									   // value, so an earlier card can be shown again.
									   mBankCard = ((BankCardResult)_objBase).obj;	
									} catch (Exception e) {
									   e.printStackTrace();
									}
									if(mBankCard == null)
									{
										exitActivity("银行卡余额","结果为空");
									}
									else
									{
										Intent intent=new Intent(BankCardInfoActivity.this,OcspSimpleTextContentActivity.class);    
										intent.putExtra("Title", "银行卡余额");	
										intent.putExtra("Content", getBankCardInfoString());								
										startActivity(intent);
							       }
									break;
												  
								// Code 2 starts a login and keeps the screen open; other codes are
								// ignored.
								case 2:	// 重新登录
									login();
									break;
								default:
									break;
							}
						}
							 
						// A failed request only makes OK usable again so the user can retry; no
						// message is shown.
						@Override
						public void onRecvFailue(Throwable error, String message){
							// 按钮可用
							btnOk.setEnabled(true);
						}
					}
				);
				// 执行任务
		        AsyncOcsBankCardService.getInstance().asyncTask(mContext,etQueryPwd.getText().toString().trim());
		}
		
		/**
		 * Requires mBankCard to be non-null. The balance stays an empty string if cent2Yuan throws.
		 */
		private String getBankCardInfoString()
		{
			String BankBalance = "";
			try {
				BankBalance = SynComm.cent2Yuan(mBankCard.Balance);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// A null card number is replaced by an empty string in the stored card itself, so the
			// text never shows null.
			if(mBankCard.BankCardNo==null)mBankCard.BankCardNo="";
			
			// Builds two lines: the card number, then the converted balance.
			return String.format("银行卡号：%s\n银行卡余额：%s", mBankCard.BankCardNo,BankBalance);
		}
        /**
         * Otto subscriber: a CloseNotify that reaches it logs the sender class and finishes the
         * activity.
         */
        @Subscribe
		public void BaseFinish(AsyncBaseService.CloseNotify _cn)
		{
			Log.d("refused function",_cn.fromClass);
			finish();
		}
		
}

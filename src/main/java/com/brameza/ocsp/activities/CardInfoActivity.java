/*
 * Card-account screen that fetches the account from AsyncOcsAccountService and renders it as
 * styled HTML in a WebView. If the service needs authentication and there is no session, the
 * screen logs in first. The logon listener then runs the query, which otherwise starts right away
 * in onCreate. Return code 0 renders the account, 2 restarts login and closes the screen, and
 * other codes are ignored. The WebView is detached and destroyed in onDestroy.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsAccountService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.Account;
import com.brameza.ocsp.models.AccountResult;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.CardFrozen;
import com.brameza.ocsp.models.CardStatus;

public class CardInfoActivity extends BaseActionActivity {
	private Context mContext;
	private Account mAccount;
	private WebView wvCardInfo;
	private RelativeLayout _layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info);
		mContext = getApplicationContext();
		_layout = (RelativeLayout)this.findViewById(R.id.card_info_content_layout);
		wvCardInfo = (WebView) this.findViewById(R.id.card_info_content);
		SynComm.setBar(this, "一卡通查询");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (AsyncOcsAccountService.getInstance().getAuthenType() != AuthenType.None
				&& !AsyncLoginService.getInstance().isAuthened()) {
			super.login();
		} else {
			execTask();
		}
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
				// After a logon, the query runs only for services that need authentication; with
				// AuthenType None, onCreate has already run it.
				if (_logon && AsyncOcsAccountService.getInstance().getAuthenType() != AuthenType.None) {
					execTask();
				}
			}
		});
	}
	/**
	 * Builds five labelled lines, converts them to HTML with inline CSS, and loads the result into
	 * the WebView. It needs mAccount to be non-null.
	 */
	private void viewCardInfo() {
		String CardBalance = "0";
		try {
			// The balance is stored in cents and converted to yuan; on a NumberFormatException the
			// screen shows "0".
			CardBalance = SynComm.cent2Yuan(mAccount.CardBalance);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String State;
		// Every status other than Unlocked is shown as the non-normal card state.
		if (mAccount.cardStatus == CardStatus.Unlocked) {
			State = "正常";
		} else {
			State = "挂失";
		}
		String Frozen;
		// Likewise, every frozen value other than Unfrozened is shown as frozen.
		if (mAccount.cardFrozen == CardFrozen.Unfrozened) {
			Frozen = "正常";
		} else {
			Frozen = "冻结";
		}
		// Null text fields are replaced with "" so String.format does not print the word null.
		if (mAccount.Name == null) {
			mAccount.Name = "";
		}
		if (mAccount.IDNo == null) {
			mAccount.IDNo = "";
		}
		if (mAccount.BankNo == null) {
			mAccount.BankNo = "";
		}
		String str = String.format(
				"姓        名：%s\n" + "学  工  号：%s\n"
					+ "账户余额：%s\n" + "卡片状态：%s\n"
					+ "账户状态：%s\n", mAccount.Name, mAccount.IDNo,
				CardBalance, State, Frozen);
		
		Spannable sp = new SpannableString(str);
		
		// Html.toHtml turns the plain text, including its line breaks, into HTML markup for the
		// WebView.
		str = "<body>" + Html.toHtml(sp) + "</body>";
		str = "<head> <style type=\"text/css\"> body {font-size:20px;padding:20px;line-height:40px;word-wrap:normal;word-break:break-all;text-align:justify;}"
				+ "</style></head>" + str;
		// No base URL is given, because the page is self-contained HTML with no external
		// resources.
		wvCardInfo.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
	}

	private void execTask() {
		AsyncOcsAccountService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
			@Override
			public void onRecvSuccess(Object _objBase) {
				// The result object is cast to AccountResult; RetCode selects the branch.
				switch (((AccountResult)_objBase).RetCode) {
				case 0:
					try {
						mAccount = ((AccountResult)_objBase).obj;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// mAccount stays at its previous value if the cast above throws; only a null
					// result exits with a message.
					if (mAccount != null) {
						viewCardInfo();
					} else {
						exitActivity("一卡通查询", "结果为空");
					}
					break;
				case 2:
					// Code 2 starts login again and closes this screen, so the query is not
					// retried here.
					login();
					finish();
					break;
				default:
					break;
				}
			}
			@Override
			public void onRecvFailue(Throwable arg0, String arg1) {

			}
		});
		// The listener is set on the shared service instance before the request starts, so the
		// response reaches this screen.
		AsyncOcsAccountService.getInstance().asyncTask(mContext);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The WebView is removed from its parent before destroy; any exception is printed and
			// otherwise ignored.
			_layout.removeView(wvCardInfo);
			wvCardInfo.removeAllViews();
			wvCardInfo.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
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

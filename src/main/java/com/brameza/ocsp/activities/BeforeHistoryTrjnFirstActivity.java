/*
 * First step of choosing a transaction-history date range: the user picks a begin date, which is
 * mirrored into an edit field as yyyyMMdd and passed on to BeforeHistoryTrjnActivity. If the
 * history service needs authentication and nobody is logged in, the login flow starts during
 * onCreate. onStart enables the OK button once login has succeeded. An Otto CloseNotify event
 * closes the screen.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsHistoryTrjnService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.AuthenType;

import java.util.Calendar;

public class BeforeHistoryTrjnFirstActivity extends BaseActionActivity {
	Context mContext;
	private EditText etBegin = null;
	private Button btnOk;

	private DatePicker pickerBegin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_before_history_trjn_first);
		mContext = getApplicationContext();
		SynComm.setBar(this, "开始日期");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		etBegin = (EditText) this
				.findViewById(R.id.before_history_trjn_first_begin_edit);
		pickerBegin = (DatePicker) this
				.findViewById(R.id.before_history_trjn_first_begin_date_picker);
		btnOk = (Button) this.findViewById(R.id.before_history_trjn_first_ok_btn);
		// Login is required only when the history service's AuthenType is not None and
		// AsyncLoginService reports no session.
		if (AsyncOcsHistoryTrjnService.getInstance().getAuthenType() != AuthenType.None
				&& !AsyncLoginService.getInstance().isAuthened()) {
			super.login();
		}
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// The month is zero-based in Calendar, hence +1 to get a two-digit calendar month.
		String strDate = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
		etBegin.setText(strDate);
		
		pickerBegin.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String strDate = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
				etBegin.setText(strDate);
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etBegin.getText().toString().equals("")) {
					SynComm.viewDialog(mContext, "请设置起始日期");
				} else {
					Intent intent = new Intent(BeforeHistoryTrjnFirstActivity.this,
							BeforeHistoryTrjnActivity.class);
					// The key "date_bgin" must match the key BeforeHistoryTrjnActivity reads.
					intent.putExtra("date_bgin", etBegin.getText().toString());
					startActivity(intent);
				}
			}
		});
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
				
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible again, for example after returning
		// from login, so the button is enabled once authentication has happened.
		if (AsyncOcsHistoryTrjnService.getInstance().getAuthenType() != AuthenType.None
				&& AsyncLoginService.getInstance().isAuthened()) {
			btnOk.setEnabled(true);
		}
	}
	/**
	 * Bus subscriber: any posted CloseNotify logs the sending class and closes this screen.
	 */
	@Subscribe
	public void BaseFinish(AsyncBaseService.CloseNotify _cn)
	{
		Log.d("refused function",_cn.fromClass);
		finish();
	}
}

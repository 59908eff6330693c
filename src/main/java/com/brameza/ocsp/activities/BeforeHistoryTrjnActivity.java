/*
 * Second step of choosing a transaction-history date range. It reads the begin date from the
 * "date_bgin" extra and lets the user pick an end date; the DatePicker copies each choice into an
 * edit field as yyyyMMdd. On OK it checks the range and then opens HistoryTrjnActivity with
 * "date_begin" and "date_end". subBeginEndDate reads m_beginDate and the edit field, so both must
 * be filled before the button is pressed.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.brameza.ocsp.controllers.SynComm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BeforeHistoryTrjnActivity extends BaseActionActivity {
	Context mContext;
	private EditText etEnd = null;
	private Button btnOk;
	private TextView tvBegin = null;
	private DatePicker pickerEnd;

	/**
	 * Begin date as yyyyMMdd, taken from the previous screen; set to "" if reading the extras
	 * throws.
	 */
	private String m_beginDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_before_history_trjn);
		mContext = getApplicationContext();
		tvBegin = (TextView) this
				.findViewById(R.id.before_history_trjn_begin_text);
		SynComm.setBar(this, "结束日期");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		try {
			// getExtras can return null; the resulting exception is caught below and leaves
			// m_beginDate empty.
			Bundle extras = getIntent().getExtras();
			m_beginDate = extras.getString("date_bgin");
			tvBegin.setText("您已选择的开始日期:" + m_beginDate);
		} catch (Exception e) {
			e.printStackTrace();
			m_beginDate = "";
		}

		etEnd = (EditText) this
				.findViewById(R.id.before_history_trjn_end_edit);
		pickerEnd = (DatePicker) this
				.findViewById(R.id.before_history_trjn_end_date_picker);
		btnOk = (Button) this.findViewById(R.id.before_history_trjn_ok_btn);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so month index 2 is written as "03"; the field starts on
		// today's date.
		String strDate = String.format("%04d%02d%02d", year, monthOfYear + 1,
				dayOfMonth);
		etEnd.setText(strDate);

		// The picker starts on today, and every change overwrites etEnd, so the field follows the
		// picker unless the user edits it afterwards.
		pickerEnd.init(year, monthOfYear, dayOfMonth,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String strDate = String.format("%04d%02d%02d", year,
								monthOfYear + 1, dayOfMonth);
						etEnd.setText(strDate);
					}
				});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etEnd.getText().toString().equals("")) {
					SynComm.viewDialog(mContext, "请设置结束日期");
				} else if (subBeginEndDate() < 0) {
					SynComm.viewDialog(mContext, "结束日期必须大于开始日期");
				} else if (subBeginEndDate() > 15) {
					SynComm.viewDialog(mContext, "查询时间段应小于15天");
				} else {
					Intent intent = new Intent(BeforeHistoryTrjnActivity.this,
							HistoryTrjnActivity.class);
					intent.putExtra("date_begin", m_beginDate);
					intent.putExtra("date_end", etEnd.getText().toString());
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

	/**
	 * Returns the whole days from begin to end. Both strings are parsed as yyyyMMdd and their
	 * millisecond difference is integer-divided by 86,400,000, truncating toward zero; for
	 * example, begin day 01 and end day 16 of the same month give 15. If either string fails to
	 * parse, it returns 0, so an empty begin date passes both range checks.
	 */
	private int subBeginEndDate() {
		int ret = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		try {
			Date d1 = sdf.parse(m_beginDate);
			Date d2 = sdf.parse(etEnd.getText().toString());
			// 24*60*60*1000 = 86,400,000, which still fits in an int before the long division.
			long days = (d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000);
			ret = (int) days;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return ret;
	}
}

/*
 * Trims a money field's text to at most two digits after the first decimal point, right after each
 * edit.
 */
package com.brameza.ocsp.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额（元）输入监听：小数点后最多保留两位，SynComm.yuan2Cent 再把它换算成分。
 */
public class RmbWatcher implements TextWatcher {

	private EditText etMoney;

	public RmbWatcher(EditText _etMoney) {
		etMoney = _etMoney;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int point = text.indexOf('.');
		// For "12.345" point is 2 and the length 6 exceeds 5, so the field becomes "12.34" with
		// the cursor at 5. setText calls afterTextChanged again, which now sees length 5 and
		// stops.
		if (point >= 0 && text.length() > point + 3) {
			etMoney.setText(text.substring(0, point + 3));
			etMoney.setSelection(point + 3);
		}
	}
}

/*
 * Shows the name-card screen with the bar titled 我的名片 and looks up its image view and OK button.
 * It registers click and logon-change listeners whose bodies are empty, so neither one reacts to
 * anything.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brameza.ocsp.R;
import com.brameza.ocsp.controllers.SynComm;

public class NameCardActivity extends BaseActionActivity {

	private ImageView imgBarcode;
	private Button btnOk;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_card);

		SynComm.setBar(this, "我的名片");

		this.mContext = getApplicationContext();
		imgBarcode = (ImageView) findViewById(R.id.name_card_image);

		btnOk = (Button) findViewById(R.id.name_card_ok_btn);

		listeners();

		setOnLogonChangedListener(new OnLogonChangedListener() {

			@Override
			public void onLogonChanged(Boolean _logon) {

			}
		});
	}

	/**
	 * Only the OK button gets a listener, and tapping it has no effect.
	 */
	private void listeners() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}

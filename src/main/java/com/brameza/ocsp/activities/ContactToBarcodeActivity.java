/*
 * Contacts screen showing a barcode image with an OK button; onCreate sets the action-bar title,
 * looks up both views, and attaches a click handler and a logon listener, neither of which has any
 * statements.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brameza.ocsp.controllers.SynComm;

public class ContactToBarcodeActivity extends BaseActionActivity {
	
	private ImageView imgBarcode;
	private Button btnOk;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_to_barcode);
		SynComm.setBar(this, "通讯录");
		mContext = getApplicationContext();
		imgBarcode = (ImageView)this.findViewById(R.id.contact_barcode_image);
		btnOk = (Button) this.findViewById(R.id.contact_barcode_ok_btn);
		
		listeners();
		
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
				
			}
		});
	}
	private void listeners() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

}

/*
 * Shows a list of Bluetooth devices passed in by the caller and returns the tapped device's
 * address as the activity result. The device list is nested inside another Intent stored under the
 * "data" extra. Each entry is a map whose "name" and "address" values are bound to two text views
 * per row.
 */
package com.brameza.ocsp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.HashMap;

public class BtDevListActivity extends SherlockActivity {
	private Context mContext;
	private ListView list = null;
	Intent data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bt_dev_list);
		mContext = this;

		// The caller must supply both the outer "data" Intent and its "devices" list; a missing
		// extra throws here.
		data = (Intent) getIntent().getExtras().get("data");
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> devices = (ArrayList<HashMap<String, String>>) data
				.getExtras().get("devices");
		SimpleAdapter adapter = new SimpleAdapter(mContext, devices,
				R.layout.list_bt_devices, new String[] { "name", "address" },
				new int[] { R.id.bt_device_name, R.id.bt_device_address });
		list = (ListView) this.findViewById(R.id.bt_dev_listv);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adv, View v,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) list
						.getItemAtPosition(position);
				Intent i = new Intent();
				i.putExtra("address", map.get("address"));
				// Only the address goes back to the caller, with RESULT_OK; leaving without a tap
				// returns no address.
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});
		Log.d("BtDevListActivity", "on create");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.bt_dev_list, menu);
		return true;
	}

}

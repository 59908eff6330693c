/*
 * Pages through the welcome pictures in a ViewPager fed by WelcomeFragmentAdapter and shows the
 * start button only on the last page. Tapping it records the welcome as seen through
 * OcspApplication and closes the screen. The screen registers with OcspApplication so that exit()
 * can finish it too.
 */
package com.brameza.ocsp.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brameza.ocsp.controllers.OcspApplication;

/**
 * 首次启动时的欢迎图片，最后一张上的按钮标记已欢迎并返回主界面。
 */
public class WelomeActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welome);
		OcspApplication.getInstance().addActivity(this);

		final WelcomeFragmentAdapter adapter = new WelcomeFragmentAdapter(getSupportFragmentManager());
		final Button btnStart = (Button) findViewById(R.id.welcome_start_btn);
		ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With four pages getCount() - 1 is 3, so only position 3 shows the button. Every
				// other page hides it with GONE, which also frees its space.
				btnStart.setVisibility(position == adapter.getCount() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is saved before finish so that isWelcomed reads true on later starts.
				OcspApplication.setWelcomed();
				finish();
			}
		});
	}
}

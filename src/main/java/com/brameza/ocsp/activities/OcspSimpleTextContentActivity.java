/*
 * Displays a title and a block of text passed in the starting Intent's Title and Content extras,
 * rendering the text in a WebView under a fixed inline style. The news and notice screens start it
 * on a row tap, and onDestroy tears the WebView down.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brameza.ocsp.controllers.SynComm;

public class OcspSimpleTextContentActivity extends BaseActionActivity {

	private WebView wvContent;
	private Context context;
	private RelativeLayout _layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocsp_simple_text_content);
		
		_layout = (RelativeLayout)findViewById(R.id.ocsp_simple_content_layout);
		wvContent = (WebView)findViewById(R.id.ocsp_simple_content);
		wvContent.setVerticalScrollBarEnabled(false);
		String title = null;
		String content = null;
		// A missing extras bundle throws inside this block, and both values then fall back to the
		// same placeholder text.
		try {
			Bundle bundle = this.getIntent().getExtras();
			title = bundle.getString("Title");
			content = bundle.getString("Content");
		}catch (Exception e) {
			e.printStackTrace();
			title = "无内容";
			content = "无内容";
		}
		SynComm.setBar(this, title);
		Spannable sp = new SpannableString(content);
		// Html.toHtml escapes markup characters in the plain content, so any tags in Content show
		// up as text instead of being rendered.
		String htmlData = "<body>" + Html.toHtml(sp) + "</body>";
		htmlData = "<head><style type=\"text/css\"> body {background-color:#eff1e3;font-size:20px;padding:10px;line-height:40px;word-wrap:normal;word-break:break-all;text-align:justify;}</style></head>" + htmlData;
		wvContent.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);	
		
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Detaches the WebView from its layout before destroying it; any exception during
			// teardown is only printed.
			_layout.removeView(wvContent);
			wvContent.removeAllViews();
			wvContent.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

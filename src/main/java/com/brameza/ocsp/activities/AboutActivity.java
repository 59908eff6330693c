/*
 * Shows the about screen. It sets the action bar title and fills one text view with fixed text
 * lines. The last line is the app version as reported by the version service's getLocalVersion.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brameza.ocsp.controllers.AsyncAppVersionService;
import com.brameza.ocsp.controllers.SynComm;

public class AboutActivity extends BaseActionActivity {
    private static final String FILENAME = "news_queue";
    private Context context;
    private TextView tvContent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		context = getApplicationContext();
		tvContent = (TextView)findViewById(R.id.about_text);
		SynComm.setBar(AboutActivity.this, "关于");
		// The logon listener is registered but empty, so login changes do not alter this screen.
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
				
			}
		});
		
		 String strContent =
				  "示例甲企业\n"
                 + "示例乙工作室\n"
				 + "当前版本："
				 +AsyncAppVersionService.getInstance().getLocalVersion();
         
          tvContent.setText(strContent);
	}

}

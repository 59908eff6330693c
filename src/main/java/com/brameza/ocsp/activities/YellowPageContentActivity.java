/*
 * Shows the content of one yellow page in a web view. The page arrives as the Serializable extra
 * "YellowPager". SynComm turns it into text and then into HTML with its latitude and longitude,
 * which is loaded as UTF-8. Link taps go to other apps, and the back key steps back through the
 * web view's history before leaving the screen.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brameza.ocsp.R;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.YellowPage;

public class YellowPageContentActivity extends BaseActionActivity {
    private RelativeLayout _layout;
    private WebView wvContent;
    private Context context;
    //the mime type of the content
    final String mimeType = "text/html";
    //the encoding of the content
    final String encoding = "utf-8";
    private YellowPage mYellowPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yellow_pager_content);
        SynComm.setBar(this, "黄页-内容");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = YellowPageContentActivity.this.getApplicationContext();
        _layout = (RelativeLayout) this.findViewById(R.id.yellow_pager_content_layout);
        wvContent = (WebView) this.findViewById(R.id.yellow_pager_content);
        // Same link handling as the list screen: links open in other apps through ACTION_VIEW, the
        // web view never navigates itself, and a failed start shows a message for mailto and
        // google.navigation links only.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    YellowPageContentActivity.this.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (url.startsWith("mailto:"))
                    {
                        SynComm.viewDialog(context, "请配置电子邮箱");
                    }
                    if (url.startsWith("google.navigation:q="))
                    {
                        SynComm.viewDialog(context, "请安装谷歌地图");
                    }
                }
                return true;
            }
        });
        try {
            // Without extras, getExtras returns null and the call throws. The catch then leaves
            // the web view blank and the screen open.
            mYellowPager = (YellowPage) this.getIntent().getExtras().getSerializable("YellowPager"); //get the Page passed in from parent page
            String content = SynComm.getYellowPageContent(mYellowPager);
            String html = SynComm.getYellowPageContentHtml(content, mYellowPager.latitude, mYellowPager.longitude);
            wvContent.loadDataWithBaseURL(null, html, mimeType, encoding, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener ignores login changes, because this screen reloads nothing after login.
        setOnLogonChangedListener(new OnLogonChangedListener() {
            @Override
            public void onLogonChanged(Boolean _logon) {
            }
        });
    }

    //if the web page has more than one page, when tap the back button, goto the old page which was tapped
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back first undoes navigation inside the web view. Only with no history left does
                // the key reach the base class, which normally closes the screen.
                if (wvContent.canGoBack())
                {
                    wvContent.goBack();
                    retVal = true;
                }
                else
                {
                    retVal = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }
        return retVal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The web view is detached and destroyed after the base teardown, and errors are only
            // logged.
            _layout.removeView(wvContent);
            wvContent.removeAllViews();
            wvContent.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

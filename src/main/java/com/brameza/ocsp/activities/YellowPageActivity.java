/*
 * Shows one level of a tree of yellow pages as a list and, below a branch, that branch's own
 * content in a web view. With no OrgId extra it runs the page-version service first. A result code
 * of 0, or a failure, then fetches the root list through AsyncYellowPageService. With an OrgId it
 * reads that branch's children and content synchronously from the same service. A tap on a row
 * opens YellowPageContentActivity for a page without children, or a new instance of this activity
 * for a branch, so each level is its own activity on the back stack.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.squareup.otto.Subscribe;
import com.brameza.ocsp.R;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncYellowPageService;
import com.brameza.ocsp.controllers.AsyncYellowPageVersionService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.controllers.syn_microlog4android;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BaseResult;
import com.brameza.ocsp.models.YellowPage;
import com.brameza.ocsp.models.YellowPageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YellowPageActivity extends BaseActionActivity {
    private ListView listview;
    private WebView wvContent;
    private LinearLayout _layout;
    /**
     * Row maps built by initData and handed to the adapter; the tap handler reads the page back
     * out of this same list, so it must stay the list the adapter shows.
     */
    private List<HashMap<String, Object>> listItem;
    private SimpleAdapter listItemAdapter;
    /**
     * Code of the most recently tapped page, used as the key for getYellowPageBranch and as the
     * OrgId of the next level.
     */
    private String currentOrgId;
    private final String TAG = "YellowPageActivity";
    private YellowPage mYellowPager;
    private List<YellowPage> mYellowPagerList = new ArrayList<YellowPage>();
    private Context mContext;
    /**
     * OrgId of the level being shown; the empty string means the root, and every branch test
     * compares with "", so it must never become null.
     */
    private String parentId = "";

    public YellowPageActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yellow_pager);
        // Application context, used for the service calls and the dialogs in the link handler.
        mContext = this.getApplicationContext();
        _layout = (LinearLayout) this.findViewById(R.id.yellow_pager_layout);
        wvContent = (WebView) this.findViewById(R.id.yellow_pager_list_content);
        // Every link tap is handed to another app through ACTION_VIEW, and returning true keeps
        // the web view itself from navigating. If no app takes the intent, startActivity throws
        // and the catch shows a message for mailto and google.navigation links only; other schemes
        // just log the stack trace.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    //when tap the button of email or address of google map in the webviewclient,goto email or google map app
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    YellowPageActivity.this.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    //mailto value is email address
                    if (url.startsWith("mailto:"))
                    {
                        SynComm.viewDialog(mContext, "请配置电子邮箱");
                    }
                    //google.navigation:q= value is google map location
                    if (url.startsWith("google.navigation:q="))
                    {
                        SynComm.viewDialog(mContext, "请安装谷歌地图");
                    }
                }
                return true;
            }
        });

        SynComm.setBar(this, "黄页");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = this.getIntent().getExtras();
        //get intent value by tag value, the value is orgId
        if (bundle != null) {
            try {
                // The null check keeps parentId at "" when the extra is absent.
                if (bundle.getString("OrgId") != null) {
                    parentId = bundle.getString("OrgId");
                }
            } catch (Exception e) {
                Log.i(TAG, "error");
                e.printStackTrace();
                parentId = "";
            }
        }

        // if need login, do login
        if (AsyncYellowPageService.getInstance().getAuthenType() != AuthenType.None && !AsyncLoginService.getInstance().isAuthened()) {
            // Login is required and not done yet. The root level asks for login first and waits
            // for onLogonChanged, while a branch is still drawn from the service's data.
            if (parentId.equals("")) {
                super.login();
            } else {
                getPage(parentId);
            }
        } else {
            // No login is needed, or it is already done: the root goes through the version check,
            // a branch is shown directly.
            if (parentId.equals("")) {
                getPageVer();  // if orgId is empty, get root page version
            } else {
                getPage(parentId);   // if orgId is not empty, get the sub page of the orgId
            }
        }
        // After a successful login, and only when the service requires authentication, the root is
        // loaded again from the version check; this is how the root list appears after
        // super.login() above.
        setOnLogonChangedListener(new OnLogonChangedListener() {

            @Override
            public void onLogonChanged(Boolean _logon) {
                if (_logon && AsyncYellowPageService.getInstance().getAuthenType() != AuthenType.None) {
                    getPageVer();
                }
            }
        });
    }

    //get page version
    private void getPageVer() {
        try {
            // The listener is set on the shared service instance before asyncTask starts, so the
            // result comes back to this activity.
            AsyncYellowPageVersionService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {

                @Override
                public void onRecvSuccess(Object _objBase) {
                    try {
                        // Only codes 0 and 2 are handled; any other code leaves the screen as it
                        // is.
                        switch (((BaseResult) _objBase).RetCode) {
                            //the value is 0, do next step and get the pages' list
                            case 0:
                                getPage("");
                                break;
                            //the value is 2, means need login
                            case 2:
                                // Code 2 starts login and closes this instance, so the list is not
                                // built here.
                                YellowPageActivity.this.login();
                                YellowPageActivity.this.finish();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        syn_microlog4android.debug(e.getMessage());
                    }
                    return;
                }

                @Override
                public void onRecvFailue(Throwable error, String message) {
                    try {
                        // A failed version check still loads the root list, so the screen is not
                        // left empty.
                        getPage("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        syn_microlog4android.debug(e.getMessage());
                    }
                    return;
                }

            });
            AsyncYellowPageVersionService.getInstance().asyncTask(mContext);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return;

    }

    //get list of pages
    private void getPage(String _parentId) {
        try {
            if (_parentId.equals("")) {
                // The root level has no page content of its own, so only the list is shown.
                wvContent.setVisibility(View.GONE);
                AsyncYellowPageService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {

                    @Override
                    public void onRecvSuccess(Object _objBase) {

                        // Starts at 1, a code that matches no case, so a result that cannot be
                        // cast does nothing instead of being treated as success.
                        int retCode = 1;

                        try {
                            retCode = ((YellowPageResult) _objBase).RetCode;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            syn_microlog4android.debug(e1.getMessage());
                        }
                        switch (retCode) {
                            case 0:
                                try {
                                    mYellowPagerList = ((YellowPageResult) _objBase).obj;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A null list closes the screen through exitActivity. An empty
                                // list goes to setList and shows no rows.
                                if (mYellowPagerList == null) {
                                    YellowPageActivity.this.exitActivity("黄页", "结果为空");
                                } else {
                                    setList();
                                }
                                break;
                            case 2:
                                YellowPageActivity.this.login();
                                YellowPageActivity.this.finish();
                                break;
                        }
                    }

                    @Override
                    public void onRecvFailue(Throwable arg0, String arg1) {

                    }
                });
                AsyncYellowPageService.getInstance().asyncTask(mContext);
            } else {
                // A branch shows its children as the list and its own content above them. For
                // example, an OrgId whose page has two children gives two rows plus that page's
                // text and map position in the web view.
                wvContent.setVisibility(View.VISIBLE);
                mYellowPagerList = AsyncYellowPageService.getInstance().getYellowPageBranch(_parentId).listYellowPage;
                setList();
                mYellowPager = AsyncYellowPageService.getInstance().getYellowPageBranch(_parentId);
                String content = SynComm.getYellowPageContent(mYellowPager);
                String html = SynComm.getYellowPageContentHtml(content, mYellowPager.latitude, mYellowPager.longitude);
                // A null base URL and null history URL; the HTML is loaded as text/html in UTF-8.
                wvContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Builds a new adapter on every call, so the rows always come from the current
     * mYellowPagerList.
     */
    private void setList() {
        listview = (ListView) this.findViewById(R.id.yellow_pager_level1_list);
        listItem = initData(mYellowPagerList);
        listItemAdapter = new SimpleAdapter(this, listItem, R.layout.yellow_pager_list_item, new String[]{"yellow_pager_arrow_item", "yellow_pager_title_item", "yellow_pager_content_item"},
                new int[]{R.id.yellow_pager_arrow_item, R.id.yellow_pager_title_item, R.id.yellow_pager_content_item});
        listview.setAdapter(listItemAdapter);
        //yellow page list onClick
        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each row keeps its page, since initData drops null entries and positions in
                    // mYellowPagerList may not match the rows.
                    currentOrgId = ((YellowPage) listItem.get(position).get("yellow_page")).code;
                    Log.i(TAG, currentOrgId + "");
                    // A page with zero children is a leaf and opens the content screen. Otherwise
                    // another list level opens for that code. For example, a tapped page with
                    // three children starts YellowPageActivity with its code as OrgId.
                    if (AsyncYellowPageService.getInstance().getYellowPageBranch(currentOrgId).listYellowPage.size() == 0) {  //if don't have sub page, load page content
                        Intent intent = new Intent(YellowPageActivity.this, YellowPageContentActivity.class);
                        // The content screen reads this extra with getSerializable, so the page
                        // object travels through the intent.
                        intent.putExtra("YellowPager", AsyncYellowPageService.getInstance().getYellowPageBranch(currentOrgId));
                        YellowPageActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(YellowPageActivity.this, YellowPageActivity.class);
                        intent.putExtra("OrgId", currentOrgId);
                        YellowPageActivity.this.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds one row map per non-null page. The keys must equal the "from" names passed to the
     * SimpleAdapter in setList; each map also keeps its page for a tap. The content column is
     * always blank, and an empty input gives an empty list.
     */
    public List<HashMap<String, Object>> initData(List<YellowPage> _yellowpagerList) {
        List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = null;
        // Walks a copy in an array; rows keep the list's order, minus null entries.
        YellowPage[] yps = _yellowpagerList.toArray(new YellowPage[_yellowpagerList.size()]);
        for (int i = 0; i < yps.length; i++) {
            if (yps[i] != null) {
                map = new HashMap<String, Object>();
                // The drawable id goes into the arrow column, which SimpleAdapter binds as an
                // image resource.
                map.put("yellow_pager_arrow_item", R.drawable.list_arrow);
                map.put("yellow_pager_title_item", yps[i].name);
                map.put("yellow_pager_content_item", "");
                map.put("yellow_page", yps[i]);
                listItem.add(map);
            }
        }

        return listItem;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The web view is detached from its layout before destroy(), and any failure here is
            // only logged so the teardown finishes.
            _layout.removeView(wvContent);
            wvContent.removeAllViews();
            wvContent.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the Otto bus for any CloseNotify posted while this object is registered. It logs
     * the sending class and closes this screen.
     */
    @Subscribe
    public void BaseFinish(AsyncBaseService.CloseNotify _cn) {
        Log.d("refused function", _cn.fromClass);
        this.finish();
    }
}

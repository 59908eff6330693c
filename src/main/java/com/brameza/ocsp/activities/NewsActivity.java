/*
 * Shows a list of news items fetched through the shared AsyncNewsService singleton. onCreate sets
 * a receive listener, then either starts the fetch at once or calls the base login first and lets
 * the logon listener start the fetch once login succeeds. A successful reply replaces mNewses,
 * shows the item count in the bar and builds the rows through setList and initData. Tapping a row
 * opens OcspSimpleTextContentActivity with that item's Content, and a CloseNotify bus event
 * finishes the screen.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.squareup.otto.Subscribe;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncNewsService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.News;
import com.brameza.ocsp.models.NewsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsActivity extends BaseActionActivity {

	private final String TAG = "Microlog";
	private SimpleAdapter listItemAdapter;
	private ListView listview;
	/**
	 * Starts as an empty list so it is never null before the first reply; onRecvSuccess replaces
	 * the whole list rather than adding to it.
	 */
	private List<News> mNewses = new ArrayList<News>();
	private Context mContext;
	/**
	 * Row maps bound to the adapter; the click handler looks items up here, not in mNewses.
	 */
	private List<HashMap<String, Object>> listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		mContext = this.getApplicationContext();
		SynComm.setBar(this, "快讯");
		
		// Set on the shared singleton before the request below is started, so the reply from
		// asyncTask has a listener to reach.
		AsyncNewsService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {

			@Override
			public void onRecvSuccess(Object _objBase) {
				NewsActivity.this.mNewses = ((NewsResult) _objBase).obj;
				// A null obj ends the screen through exitActivity, but a non-null empty list still
				// goes to setList and shows zero rows.
				if (NewsActivity.this.mNewses == null) {
					SynComm.setBar(NewsActivity.this, "快讯=>0条");
					NewsActivity.this.exitActivity("快讯","结果为空");
				} else {
					SynComm.setBar(NewsActivity.this, "快讯=>" + NewsActivity.this.mNewses.size() + "条");
					setList();
				}
			}

			@Override
			public void onRecvFailue(Throwable throwable, String error_msg) {
			}
			

		});

		// Fetches now unless the service requires authentication and no login is held; in that
		// case the logon listener below starts the fetch after login.
		if (AsyncNewsService.getInstance().getAuthenType() != AuthenType.None && !AsyncLoginService.getInstance().isAuthened()) {
			super.login();
		}
		else {
			AsyncNewsService.getInstance().asyncTask(mContext);
		}
		
		setOnLogonChangedListener(new OnLogonChangedListener() {
			@Override
			public void onLogonChanged(Boolean _logon) {
				// Refetches only when authentication is required, because with AuthenType.None the
				// fetch already ran directly in onCreate.
				if (_logon && AsyncNewsService.getInstance().getAuthenType() != AuthenType.None) {
					AsyncNewsService.getInstance().asyncTask(mContext);
				}
			}
		});
	}
	private void setList() {
		listview = (ListView) findViewById(R.id.news_list);
		listItem = initData(mNewses);
		// The from-keys and to-ids are parallel arrays, so key i fills view i, and the keys must
		// match those put by initData.
		listItemAdapter = new SimpleAdapter(this, listItem, R.layout.ocsp_simple_list_item, // ListItem的XML实现	
		new String[] { "ocsp_simple_list_arrow_item", "ocsp_simple_list_title_item","ocsp_simple_list_content_item"},
		new int[] {R.id.ocsp_simple_list_arrow_item, R.id.ocsp_simple_list_title_item,R.id.ocsp_simple_list_content_item});
		listview.setAdapter(listItemAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick (AdapterView<?> arg0,
					 View arg1,
					int arg2,
					long arg3) {
				try {
					Intent intent = new Intent(NewsActivity.this,OcspSimpleTextContentActivity.class);
					intent.putExtra("Title", "快讯-内容");
					// arg2 indexes listItem rather than mNewses because initData skips null
					// entries: with [a, null, b], tapping row 1 opens b.
					intent.putExtra("Content", ((News) listItem.get(arg2).get("news")).Content);
					NewsActivity.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Builds one row map per news item, keyed by the same names as the from-array in setList. Null
	 * entries are skipped. A null Title or Create is set to "" on the News object itself. Example:
	 * [a, null, b] gives 2 rows. Each row also keeps its news item for a tap.
	 */
	public List<HashMap<String, Object>> initData(List<News> _newsList) {
		List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		News newses[] = _newsList.toArray(new News[_newsList.size()]);
		for (int i = 0; i < newses.length; i++) {
			if (newses[i] == null)
				continue;
			if (newses[i].Title == null)
				newses[i].Title = "";
			if (newses[i].Create == null)
				newses[i].Create = "";

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ocsp_simple_list_arrow_item", R.drawable.list_arrow);
			map.put("ocsp_simple_list_title_item", newses[i].Title);
			map.put("ocsp_simple_list_content_item", newses[i].Create);
			map.put("news", newses[i]);
			listItem.add(map);
		}
		return listItem;
	}
	
	/**
	 * Otto bus subscriber: any CloseNotify event logs the sending class name and finishes this
	 * activity.
	 */
	@Subscribe
	public void BaseFinish(AsyncBaseService.CloseNotify _cn) {
		Log.d("refused function", _cn.fromClass);
		this.finish();
	}

}

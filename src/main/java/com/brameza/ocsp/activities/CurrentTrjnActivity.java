/*
 * Shows the recent transaction journal for the card as a tappable list. onCreate either asks for
 * login or runs execTask straight away, and a logon-change listener runs execTask again after a
 * successful logon. execTask installs a reply listener on the shared AsyncOcsCurrentTrjnService
 * instance and then starts its request. A success reply with journals fills mJournals, and setList
 * turns them through initData into SimpleAdapter rows. Tapping a row opens
 * OcspSimpleTextContentActivity with text that SynComm.getContent builds from that row's Journal,
 * while an empty reply goes to exitActivity and a CloseNotify event closes the screen.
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
import com.brameza.ocsp.controllers.AsyncOcsCurrentTrjnService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.Journal;
import com.brameza.ocsp.models.JournalResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CurrentTrjnActivity extends BaseActionActivity {
    private final String TAG = "CurrentTrjnActivity";
    /**
     * Application context, passed to the service request in execTask instead of this activity.
     */
    private Context mContext;

    private ListView listview;
    private SimpleAdapter listItemAdapter;
    /**
     * Row maps shown by the adapter, kept as a field so the click listener can look up the Journal
     * for a tapped position.
     */
    private List<HashMap<String, Object>> listItem;

    /**
     * Starts empty and is replaced by the reply's journal list in execTask; setList reads it.
     */
    private List<Journal> mJournals = new ArrayList<Journal>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_trjn);

        mContext = getApplicationContext();

        SynComm.setBar(this, "最近流水");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Login comes first only when the service needs authentication and no login is held;
        // otherwise the query runs at once.
        if (AsyncOcsCurrentTrjnService.getInstance().getAuthenType() != AuthenType.None &&
                !AsyncLoginService.getInstance().isAuthened()) {
            super.login();
        } else {
            execTask();
        }

        // After a successful logon the query runs again, but only for a service that needs
        // authentication, so a service with AuthenType.None is queried only from onCreate.
        setOnLogonChangedListener(new OnLogonChangedListener() {
            @Override
            public void onLogonChanged(Boolean _logon) {
                if (_logon && AsyncOcsCurrentTrjnService.getInstance().getAuthenType() != AuthenType.None) {
                    execTask();
                }
            }
        });
    }

    private void setList() {
        listview = (ListView)findViewById(R.id.current_trjn_list);

        // Must run after mJournals holds the reply, since the rows are built from it here.
        listItem = initData(mJournals);

        listItemAdapter = new SimpleAdapter(this,
                listItem,
                R.layout.ocsp_simple_list_item,
                new String[] { "ocsp_simple_list_arrow_item", "ocsp_simple_list_title_item", "ocsp_simple_list_content_item" },
                new int[] { R.id.ocsp_simple_list_arrow_item, R.id.ocsp_simple_list_title_item, R.id.ocsp_simple_list_content_item });

        // The adapter shows listItem itself, so a tapped position indexes listItem directly.
        listview.setAdapter(listItemAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(CurrentTrjnActivity.this,
                            OcspSimpleTextContentActivity.class);
                    intent.putExtra("Title", "当前流水详细");
                    // The detail text comes from the Journal kept in the tapped row. Any exception
                    // is logged and the tap does nothing.
                    intent.putExtra("Content", SynComm.getContent((Journal) listItem.get(position).get("journal")));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    public List<HashMap<String, Object>> initData(List<Journal> _journalList) {
        // Builds one row map per non-null journal, keyed by the from-keys passed to SimpleAdapter
        // in setList, which also keeps its journal for a tap. A null list gives an empty result.
        List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        if (_journalList != null) {
            Journal[] journals = _journalList.toArray(new Journal[_journalList.size()]);

            for (int i = 0; i < journals.length; i++) {
                // Null entries are skipped, so listItem can be shorter than the reply and row
                // positions follow listItem, not the journal list.
                if (journals[i] != null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    try {
                        map.put("ocsp_simple_list_arrow_item", R.drawable.list_arrow);
                        map.put("ocsp_simple_list_title_item", joinJournal(journals[i]));

                        // A null amount is replaced on the Journal itself, so the object stored
                        // for the tap also carries the empty string.
                        if (journals[i].TranAmt == null) {
                            journals[i].TranAmt = "";
                        }

                        // A NumberFormatException from this conversion drops only this row; with
                        // three journals and one bad amount, two rows are shown.
                        map.put("ocsp_simple_list_content_item", SynComm.cent2Yuan(journals[i].TranAmt));
                        map.put("journal", journals[i]);

                        listItem.add(map);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return listItem;
    }

    /**
     * Builds the two-line title as date time, newline, transaction name. Null fields are first set
     * to empty strings on the Journal, so a null name gives the date time followed by a bare
     * newline.
     */
    private String joinJournal(Journal _journal) {
        String strRet = "";

        try {
            if (_journal.JnDateTime == null) {
                _journal.JnDateTime = "";
            }

            if (_journal.TranName == null) {
                _journal.TranName = "";
            }

            strRet = String.format("%s\n%s", _journal.JnDateTime, _journal.TranName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }

    // 执行查询
    private void execTask() {
        // The listener is set before asyncTask starts the request so this request's reply is
        // handled here. Only RetCode 0 and 2 are acted on; any other code leaves the screen
        // unchanged.
        AsyncOcsCurrentTrjnService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
            @Override
            public void onRecvSuccess(Object _objBase) {
                switch (((JournalResult) _objBase).RetCode) {
                    case 0: {
                        try {
                            // An exception here is only logged, and mJournals keeps its earlier
                            // value for the checks below.
                            mJournals = ((JournalResult) _objBase).obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Null and empty lists are handled alike: a zero count in the bar, then
                        // exitActivity, and no list is built.
                        if (mJournals == null) {
                            SynComm.setBar(CurrentTrjnActivity.this, "流水=>0条");

                            exitActivity("当前流水查询", "结果为空");
                            break;
                        } else if (mJournals.size() == 0) {
                            SynComm.setBar(CurrentTrjnActivity.this, "流水=>0条");

                            exitActivity("当前流水查询", "结果为空");
                            break;
                        }

                        // For four journals the bar text becomes 流水=>4条; the count is taken from
                        // the reply, which can include null entries that initData later skips.
                        SynComm.setBar(CurrentTrjnActivity.this, "流水=>" + mJournals.size() + "条");

                        setList();
                        break;
                    }
                    case 2: {
                        // RetCode 2 asks for login and closes this screen.
                        login();
                        finish();

                        break;
                    }
                }
            }

            @Override
            public void onRecvFailue(Throwable error, String message) {
            }
        });

        // Runs the query with the application context; the reply arrives in the listener set
        // above.
        AsyncOcsCurrentTrjnService.getInstance().asyncTask(mContext);
    }

    /**
     * 收到关闭通知时结束该activity
     */
    @Subscribe
    public void BaseFinish(AsyncBaseService.CloseNotify _cn) {

        // Otto calls this for each posted CloseNotify while this activity is registered on a bus;
        // the sender name in fromClass is logged before the screen closes.
        Log.d("refused function",_cn.fromClass);

        finish();
    }
}

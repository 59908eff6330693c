/*
 * Shows the card's transaction journal for a date range passed in by the starting intent, as a
 * tappable list. onCreate reads the range and then either asks for login or runs execTask, and a
 * logon-change listener runs execTask again after a successful logon. execTask installs a reply
 * listener on the shared AsyncOcsHistoryTrjnService instance and requests journals for the range.
 * A non-empty reply goes through setList and initData into SimpleAdapter rows, and tapping a row
 * opens OcspSimpleTextContentActivity with text built from that row's Journal.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsHistoryTrjnService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.Journal;
import com.brameza.ocsp.models.JournalResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryTrjnActivity extends BaseActionActivity {
    private final String TAG = "HistoryTrjnActivity";
    private Context mContext;

    private ListView listview;
    private SimpleAdapter listItemAdapter;
    /**
     * The same list the adapter shows, kept so the click listener can fetch a row's Journal by
     * position.
     */
    private List<HashMap<String, Object>> listItem;

    private List<Journal> mJournals = new ArrayList<Journal>();

    /**
     * Range bounds from the intent extras date_begin and date_end, sent unchanged with every
     * query.
     */
    private String dateBegin;
    private String dateEnd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_trjn);

        mContext = getApplicationContext();

        SynComm.setBar(this, "历史流水");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        try {
            // With no extras, getExtras returns null and the next line throws, so both bounds
            // become empty strings; a single missing key instead leaves that bound null.
            Bundle bundle = getIntent().getExtras();
            dateBegin = bundle.getString("date_begin");
            dateEnd = bundle.getString("date_end");
        } catch (Exception e) {
            e.printStackTrace();
            dateBegin = "";
            dateEnd = "";
        }

        // Login comes first only when the service needs authentication and none is held; otherwise
        // the query runs at once.
        if (AsyncOcsHistoryTrjnService.getInstance().getAuthenType() != AuthenType.None &&
                !AsyncLoginService.getInstance().isAuthened()) {
            super.login();
        } else {
            execTask();
        }

        setOnLogonChangedListener(new OnLogonChangedListener() {
            @Override
            public void onLogonChanged(Boolean _logon) {
                // Runs the query again after a successful logon, only for a service that needs
                // authentication.
                if (_logon && AsyncOcsHistoryTrjnService.getInstance().getAuthenType() != AuthenType.None) {
                    execTask();
                }
            }
        });
    }

    private void execTask() {
        // Set before asyncTask so this request's reply is handled here; RetCode values other than
        // 0 and 2 do nothing.
        AsyncOcsHistoryTrjnService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
            @Override
            public void onRecvSuccess(Object _objBase) {
                switch (((JournalResult) _objBase).RetCode) {
                    case 0: {
                        try {
                            // Each break inside this try leaves the switch, so setList is reached
                            // only when the list holds at least one entry.
                            mJournals = ((JournalResult) _objBase).obj;

                            // Null and empty results are treated alike: a zero count in the bar,
                            // then exitActivity.
                            if (mJournals == null) {
                                SynComm.setBar(HistoryTrjnActivity.this, "流水=>0条");

                                exitActivity("历史流水查询", "结果为空");
                                break;
                            } else if (mJournals.size() == 0) {
                                SynComm.setBar(HistoryTrjnActivity.this, "流水=>0条");

                                exitActivity("历史流水查询", "结果为空");
                                break;
                            }

                            // For twelve journals the bar reads 流水=>12条.
                            SynComm.setBar(HistoryTrjnActivity.this, "流水=>" + mJournals.size() + "条");
                            
                        } catch (Exception e) {
                            // Any exception in this block is logged and ends handling without
                            // building the list.
                            e.printStackTrace();
                            break;
                        }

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

        // Sends the range with the application context; the reply reaches the listener set above.
        AsyncOcsHistoryTrjnService.getInstance().asyncTask(mContext, dateBegin, dateEnd);
    }

    private void setList() {
        listview = (ListView) findViewById(R.id.history_trjn_list);

        listItem = initData(mJournals);

        // The from-keys match the map keys written in initData; the extra journal key is not bound
        // to a view and serves only the click listener.
        listItemAdapter = new SimpleAdapter(this,
                listItem,
                R.layout.ocsp_simple_list_item,
                new String[]{"ocsp_simple_list_arrow_item", "ocsp_simple_list_title_item", "ocsp_simple_list_content_item"},
                new int[]{R.id.ocsp_simple_list_arrow_item, R.id.ocsp_simple_list_title_item, R.id.ocsp_simple_list_content_item});

        listview.setAdapter(listItemAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(HistoryTrjnActivity.this,
                            OcspSimpleTextContentActivity.class);
                    intent.putExtra("Title", "历史流水详细");
                    // The row at the tapped position holds its Journal under the journal key; any
                    // exception is logged and nothing opens.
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
        // A null list is swapped for an empty one so toArray below works and an empty row list is
        // returned.
        if (_journalList == null) {
            _journalList = new ArrayList<Journal>();
        }

        List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        Journal[] journals = _journalList.toArray(new Journal[_journalList.size()]);

        for (int i = 0; i < journals.length; i++) {
            // Skipping nulls keeps listItem positions aligned with the adapter rows rather than
            // with the reply list.
            if (journals[i] != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                try {
                    map.put("ocsp_simple_list_arrow_item", R.drawable.list_arrow);
                    map.put("ocsp_simple_list_title_item", joinJournal(journals[i]));

                    // The empty string is written into the Journal itself, so the stored object
                    // later passed to getContent carries it too.
                    if (journals[i].TranAmt == null) {
                        journals[i].TranAmt = "";
                    }

                    // If this conversion throws NumberFormatException the row is dropped and the
                    // loop continues.
                    map.put("ocsp_simple_list_content_item", SynComm.cent2Yuan(journals[i].TranAmt));
                    map.put("journal", journals[i]);

                    listItem.add(map);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return listItem;
    }

    /**
     * The title is the date time and the transaction name on two lines; null fields are first set
     * to empty strings on the Journal.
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
}

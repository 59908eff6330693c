/*
 * Fetches a page of notices under function code "002002" and holds the latest list for screens;
 * the list changes only through setNoticeList.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.Notice;
import com.brameza.ocsp.models.NoticeResult;

import java.util.ArrayList;
import java.util.List;

public class AsyncNoticeService extends AsyncBaseService {
    private static volatile AsyncNoticeService uniqueInstance = null;
    private List<Notice> listNotice;

    private AsyncNoticeService() {
        className = NoticeResult.class.getName();
        functionCode = "002002";
    }

    public static AsyncNoticeService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncNoticeService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncNoticeService();
                }
            }
        }
        return uniqueInstance;
    }

    public void asyncTask(Context _context) {
        // Without arguments, the first 100 notices are requested, starting at index 0.
        asyncTask(_context, 0, 100);
    }

    public void asyncTask(Context _context, int index, int length) {
        // index and length go out as decimal strings, e.g. a length of 100 becomes "100".
        params.put("index", "" + index);
        params.put("length", "" + length);
        getData(_context);
    }

    public void setNoticeList(List<Notice> listNotice) {
        // Null does not clear the list: an existing list is kept and a missing one becomes empty.
        if (listNotice == null) {
            if (this.listNotice == null) {
                this.listNotice = new ArrayList<Notice>();
            }
        } else {
            this.listNotice = listNotice;
        }
    }

    public List<Notice> getNoticeList() {
        // Never returns null, so callers can iterate without checking.
        if (listNotice == null) {
            listNotice = new ArrayList<Notice>();
        }
        return listNotice;
    }
}

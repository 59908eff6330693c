/*
 * Fetches a page of news under function code "002003" and keeps the latest list for screens to
 * read; the list is stored only when setNewsList is called.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.News;
import com.brameza.ocsp.models.NewsResult;

import java.util.ArrayList;
import java.util.List;

public class AsyncNewsService extends AsyncBaseService {
    private static volatile AsyncNewsService uniqueInstance = null;
    private List<News> listNews;

    private AsyncNewsService() {
        className = NewsResult.class.getName();
        functionCode = "002003";
    }

    public static AsyncNewsService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncNewsService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncNewsService();
                }
            }
        }
        return uniqueInstance;
    }

    public void asyncTask(Context _context) {
        // Default page: start at index 0 and ask for up to 100 items.
        asyncTask(_context, 0, 100);
    }

    public void asyncTask(Context _context, int index, int length) {
        // Both numbers are sent as decimal strings, e.g. index 20 becomes "20".
        params.put("index", "" + index);
        params.put("length", "" + length);
        getData(_context);
    }

    public void setNewsList(List<News> listNews) {
        // A null list keeps the current one or starts an empty one, so getNewsList never returns
        // null.
        if (listNews == null) {
            if (this.listNews == null) {
                this.listNews = new ArrayList<News>();
            }
        } else {
            this.listNews = listNews;
        }
    }

    public List<News> getNewsList() {
        if (listNews == null) {
            listNews = new ArrayList<News>();
        }
        return listNews;
    }
}

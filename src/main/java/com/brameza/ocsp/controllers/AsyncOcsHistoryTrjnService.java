/*
 * Queries downloaded history journal records between two times under function code 001006 and
 * expects a JournalResult. It shares one instance, created lazily with double-checked locking.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.JournalResult;

public class AsyncOcsHistoryTrjnService extends AsyncOcsService{
	private static volatile AsyncOcsHistoryTrjnService uniqueInstance;
	private AsyncOcsHistoryTrjnService(){
    	super.className = JournalResult.class.getName();	//设置返回值类名
    	super.functionCode = "001006";						//设置功能号
    }
    public static AsyncOcsHistoryTrjnService getInstance() {
    if (uniqueInstance == null) {
        synchronized (AsyncOcsHistoryTrjnService.class){
            if (uniqueInstance == null){
                uniqueInstance = new AsyncOcsHistoryTrjnService();
            }
        }
    }
        return uniqueInstance;
    }
    //查询所有下载的历史交易流水
    public void asyncTask(Context _context,String startTime,String endTime) {
    	// Start and end are passed as strings in whatever format the caller uses. Nothing here
    	// checks that start comes before end.
    	super.params.put("starttime", startTime);
    	super.params.put("endtime", endTime);
		super.getData(_context);
	}
}

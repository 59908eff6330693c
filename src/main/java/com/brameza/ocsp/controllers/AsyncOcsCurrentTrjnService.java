/*
 * Asks the server for the current transaction journal under function code 001005 and expects a
 * JournalResult. The one shared instance comes from double-checked locking in getInstance.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.JournalResult;

public class AsyncOcsCurrentTrjnService extends AsyncOcsService{
	private static volatile AsyncOcsCurrentTrjnService uniqueInstance;
	private AsyncOcsCurrentTrjnService(){
    	super.className = JournalResult.class.getName();	//设置返回值类名
    	super.functionCode = "001005";						//设置功能号
    }
    public static AsyncOcsCurrentTrjnService getInstance() {
    if (uniqueInstance == null) {
        synchronized (AsyncOcsCurrentTrjnService.class){
            if (uniqueInstance == null){
                uniqueInstance = new AsyncOcsCurrentTrjnService();
            }
        }
    }
        return uniqueInstance;
    }
    //向服务器请求当前交易流水
    public void asyncTask(Context _context) {
   		// No parameters are added, so only settings held by the base class go with this request.
   		super.getData(_context);
	}
}

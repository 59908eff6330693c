/*
 * Sends a card-password request under function code 001002 and expects a plain BaseResult. Callers
 * get the one shared instance through getInstance, which uses double-checked locking on the
 * volatile field.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncOcsCardLockService extends AsyncOcsService{
	private static volatile AsyncOcsCardLockService uniqueInstance;
	private AsyncOcsCardLockService(){
    	super.className = BaseResult.class.getName();	//设置返回值类名
    	super.functionCode = "001002";					//设置功能号
    }
    public static AsyncOcsCardLockService getInstance() {
    if (uniqueInstance == null) {
        synchronized (AsyncOcsCardLockService.class){
            if (uniqueInstance == null){
                uniqueInstance = new AsyncOcsCardLockService();
            }
        }
    }
        return uniqueInstance;
    }
    //向服务器发出挂失指令
    public void asyncTask(Context _context, String cpassword) {
    	// The password is put into params before getData is called, so it is in place when the
    	// request is built.
    	super.params.put("cpassword", cpassword);				
		super.getData(_context);
	}
}

/*
 * Sends a card-password request under function code 001003 and expects a plain BaseResult. Callers
 * reach the one shared instance through getInstance, which uses double-checked locking on the
 * volatile field.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncOcsCardUnlockService extends AsyncOcsService{
	private static volatile AsyncOcsCardUnlockService uniqueInstance;
	private AsyncOcsCardUnlockService(){
    	super.className = BaseResult.class.getName();	//设置返回值类名
    	super.functionCode = "001003";					//设置功能号
    }
    public static AsyncOcsCardUnlockService getInstance() {
    if (uniqueInstance == null) {
        synchronized (AsyncOcsCardUnlockService.class){
            if (uniqueInstance == null){
                uniqueInstance = new AsyncOcsCardUnlockService();
            }
        }
    }
        return uniqueInstance;
    }
    //向服务器发送解挂指令
    public void asyncTask(Context _context, String cpassword) {
    	// The password is placed before getData runs, so the request built there can include it.
    	super.params.put("cpassword", cpassword);				
		super.getData(_context);
	}
}

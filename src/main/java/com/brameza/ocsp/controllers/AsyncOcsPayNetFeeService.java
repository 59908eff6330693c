/*
 * Sends a fee payment with card password and amount under function code 001011 and expects a
 * BaseResult. The timeout is raised to 10 * 1000 = 10000, and one shared instance is created
 * lazily.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncOcsPayNetFeeService extends AsyncOcsService{
	private static volatile AsyncOcsPayNetFeeService uniqueInstance;
	private AsyncOcsPayNetFeeService(){
    	super.className = BaseResult.class.getName();	//设置返回值类名
    	super.functionCode = "001011";					//设置功能号
    	super.httpClientTimeout = 10 * 1000;			//设置超时时间
    }
    public static AsyncOcsPayNetFeeService getInstance() {
    if (uniqueInstance == null) {
        synchronized (AsyncOcsPayNetFeeService.class){
            if (uniqueInstance == null){
                uniqueInstance = new AsyncOcsPayNetFeeService();
            }
        }
    }
        return uniqueInstance;
    }
    public void asyncTask(Context _context, String cpassword, String amount) {
    	super.params.put("cpassword", cpassword);
    	// The amount stays a caller-supplied string; no parsing or range check happens before the
    	// request.
    	super.params.put("amount", amount);						
		super.getData(_context);
	}
}

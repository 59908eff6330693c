/*
 * Sends the old and new payment passwords in one request under function code 001004 and expects a
 * BaseResult. A single shared instance is handed out through getInstance, which uses
 * double-checked locking.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncOcsChangePasswordService extends AsyncOcsService{
	private static volatile AsyncOcsChangePasswordService uniqueInstance;
	private AsyncOcsChangePasswordService(){
    	super.className = BaseResult.class.getName();	//设置返回值类名
    	super.functionCode = "001004";					//设置功能号
    }
    public static AsyncOcsChangePasswordService getInstance() {
    if (uniqueInstance == null) {
        synchronized (AsyncOcsChangePasswordService.class){
            if (uniqueInstance == null){
                uniqueInstance = new AsyncOcsChangePasswordService();
            }
        }
    }
        return uniqueInstance;
    }
    //客户通过服务器更改支付密码
    public void asyncTask(Context _context, String oldPassword, String newPassword) {
    	// Both values are passed through as given; nothing here checks that they differ or are
    	// non-empty.
    	super.params.put("oldpwd", oldPassword);
    	super.params.put("newpwd", newPassword);
		super.getData(_context);
	}
}

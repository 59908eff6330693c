/*
 * Requests the card's bank card details from the server under function code 001008 and expects a
 * BankCardResult. It also holds one BankCard object for callers. Only one instance exists, so the
 * held card and the inherited request fields are shared by every caller.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BankCard;
import com.brameza.ocsp.models.BankCardResult;

public class AsyncOcsBankCardService extends AsyncOcsService{
	private BankCard bankCard;
	private static volatile AsyncOcsBankCardService uniqueInstance;
	private AsyncOcsBankCardService(){
    	super.className = BankCardResult.class.getName();		//设置返回值类名
    	super.functionCode = "001008";							//设置功能号
    	super.httpClientTimeout = 10*1000;						//设置超时时间
    }
    public static AsyncOcsBankCardService getInstance() {
    // The outer check avoids locking once the instance exists. The inner check stops two threads
    // that both saw null from each building an instance.
    if (uniqueInstance == null) {
        synchronized (AsyncOcsBankCardService.class){
    	    if (uniqueInstance == null){
       	         uniqueInstance = new AsyncOcsBankCardService();
            }
        }
    }
        return uniqueInstance;
    }
    //向服务器请求获取持卡人绑定的银行卡信息
    public void asyncTask(Context _context, String cpassword) {
    	super.params.put("cpassword", cpassword);				
		super.getData(_context);
	}
    //获取成员变量bankCard，并在为空的情形下实例化该成员变量
    public BankCard getBankCard(){
    	if(bankCard == null)
    		bankCard = new BankCard();
    	return bankCard;
    }
    //设置成员变量bankCard，当传入为null时，实例化bankCard对象
    public void setBankCard(BankCard bankCard){
    	// A null argument never clears the field: it keeps the current card or creates one. After
    	// this setter or getBankCard has run, the field is not null.
    	if(bankCard == null){
    		if(this.bankCard == null)
    			this.bankCard = new BankCard();
    	}
    	else
    		this.bankCard = bankCard;
    }
}

/*
 * Singleton that sends an air-recharge request under function code "001007". asyncTask puts the
 * password, amount, destination number and destination name into the inherited params, then calls
 * the inherited getData, which sends the request and parses the reply as BaseResult.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncAirRechargeService extends AsyncOcsService {
	private volatile static AsyncAirRechargeService uniqueInstance = null;   
     
    private AsyncAirRechargeService() { 
    	className = BaseResult.class.getName();
    	functionCode = "001007";
    }
    
    /**
     * The instance is created lazily with double-checked locking. The volatile field lets a second
     * thread see a fully built instance without taking the lock.
     */
    public static AsyncAirRechargeService getInstance() {   
        if (uniqueInstance == null) {  
        	synchronized (AsyncAirRechargeService.class) {   
        		if (uniqueInstance == null) {   
        			uniqueInstance = new AsyncAirRechargeService();   
        		}   
        	}  
        }  
        return uniqueInstance;
    }    

    public void asyncTask(Context _context, String cpassword,String amount,String destsno,String destname) {
    	params.put("cpassword", cpassword);
    	params.put("amount", amount);
    	params.put("destsno", destsno);
    	params.put("destname", destname);
    	getData(_context);
    }
}

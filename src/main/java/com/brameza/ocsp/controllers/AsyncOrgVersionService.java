/*
 * Lazily created singleton that asks for the organisation version: asyncTask puts version=true
 * into the inherited params and starts the inherited getData, with BaseResult's class name as
 * className.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncOrgVersionService extends AsyncOrgBaseService {
	
	private volatile static AsyncOrgVersionService uniqueInstance;
	
	private AsyncOrgVersionService(){
		className = BaseResult.class.getName();
	}
	 
	public static AsyncOrgVersionService getInstance(){
		if (uniqueInstance == null) {
			synchronized (AsyncOrgVersionService.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new AsyncOrgVersionService();
				}
			}
		}
		return uniqueInstance;
	}

	public void asyncTask(Context _context ) {
		this.params.put("version", "true");
		getData(_context);
	}
	
}

/*
 * Lazily created singleton that asks for the yellow-page version: asyncTask puts version=true into
 * the inherited params and calls getData. AsyncYellowPageService reads this instance's
 * remoteVersion to decide whether to download.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncYellowPageVersionService extends AsyncYellowPageBaseService {

	private volatile static AsyncYellowPageVersionService uniqueInstance;
	
	private AsyncYellowPageVersionService(){
		className = BaseResult.class.getName();
	}
	 
	public static AsyncYellowPageVersionService getInstance(){
		if (uniqueInstance == null) {
			synchronized (AsyncYellowPageVersionService.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new AsyncYellowPageVersionService();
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

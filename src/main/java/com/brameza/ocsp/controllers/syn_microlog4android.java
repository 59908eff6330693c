/*
 * Singleton that configures microlog4android once, from the first context passed in, with client
 * ID "syn_ocsp". debug writes through the static logger that the constructor sets, so getInstance
 * must have run before debug is called.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

public class syn_microlog4android {
	
	private volatile static syn_microlog4android uniqueInstance;
	private static Logger log;
	
	private syn_microlog4android(Context _context){
		log = LoggerFactory.getLogger();
		log.setClientID("syn_ocsp");
		PropertyConfigurator.getConfigurator(_context).configure();
	}
	
	public static syn_microlog4android getInstance(Context _context){
		if (uniqueInstance == null) {
			synchronized (syn_microlog4android.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new syn_microlog4android(_context);
				}
			}
		}
		return uniqueInstance;		
	}	
	
	public static void debug(Object _msg){
		// Each message gets a trailing newline.
		log.debug(_msg+"\n");		
	}
	
}

/*
 * Sets default function code 001000, which each shown subclass constructor overwrites after the
 * implicit super() call.
 */
package com.brameza.ocsp.controllers;

public class AsyncOcsService extends AsyncBaseService {
	protected AsyncOcsService(){
		super.functionCode = "001000";
	}
}

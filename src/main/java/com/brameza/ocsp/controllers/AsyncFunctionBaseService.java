/*
 * Base for function-list services; presets the relative URL to "/FunctionList".
 */
package com.brameza.ocsp.controllers;

public class AsyncFunctionBaseService extends AsyncBaseService {
	protected AsyncFunctionBaseService(){
		url = "/FunctionList";
	}
}

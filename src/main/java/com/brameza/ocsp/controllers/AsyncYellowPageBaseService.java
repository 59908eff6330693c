/*
 * Shared base for the yellow-page data and version services, giving both of them functionCode
 * "002001".
 */
package com.brameza.ocsp.controllers;

public class AsyncYellowPageBaseService extends AsyncBaseService  {

	protected AsyncYellowPageBaseService(){
		functionCode = "002001";
	}
}

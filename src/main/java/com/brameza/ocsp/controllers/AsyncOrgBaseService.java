/*
 * Points requests from this branch at /OrgList.jsp, inherited by AsyncOrgService.
 */
package com.brameza.ocsp.controllers;

public class AsyncOrgBaseService extends AsyncBaseService {
	protected AsyncOrgBaseService(){
		super.url = "/OrgList.jsp";
	}
}

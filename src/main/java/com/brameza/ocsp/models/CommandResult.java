/*
 * Plain result holder whose return code defaults to -1 and whose strings default to empty.
 */
package com.brameza.ocsp.models;

public class CommandResult {
	public int retcode = -1;
	public String descript = "";
	public String objver = "";
	public String json;
	public Object obj = null;
}

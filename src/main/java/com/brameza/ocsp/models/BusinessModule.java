/*
 * Describes one menu entry: its id, title, icon resource id, the class name of the screen to open,
 * and whether logon is needed. The constructor leaves hint null.
 */
package com.brameza.ocsp.models;

public class BusinessModule {
	public String id;
	public String hint;
	public String title;
	public int iconId;
	public String activityClassName;
	public boolean needLogon;
	
	public BusinessModule(String id, String title, int iconId, String activityClassName, boolean needLogon) {
		this.id = id;
		this.title = title;
		this.iconId = iconId;
		this.activityClassName = activityClassName;
		this.needLogon = needLogon;
	}
}

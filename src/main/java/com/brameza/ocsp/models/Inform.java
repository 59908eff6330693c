/*
 * A message with a title, content and time. The constructor leaves from and to null.
 */
package com.brameza.ocsp.models;

public class Inform {
	public String title;
	public String from;
	public String to;
	public String concent;
	public String datetime;

	public Inform(String title, String concent, String datetime) {
		this.title = title;
		this.concent = concent;
		this.datetime = datetime;
	}

}

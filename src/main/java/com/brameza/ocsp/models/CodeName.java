/*
 * A plain code and name pair, both filled by the constructor.
 */
package com.brameza.ocsp.models;

public class CodeName {
	public String Code;
	public String Name;

	public CodeName(String Code, String Name) {
		this.Code = Code;
		this.Name = Name;
	}
}

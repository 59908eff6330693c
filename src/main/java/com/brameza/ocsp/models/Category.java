/*
 * Holds a single title, which is set once by the constructor.
 */
package com.brameza.ocsp.models;

public class Category {
	public String mTitle;

	public Category(String title) {
		this.mTitle = title;
	}
}

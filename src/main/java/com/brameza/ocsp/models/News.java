/*
 * A news item that is both read from JSON and stored in a table through the ORM Entity base class.
 * Its id is the table's primary key and is skipped by JSON. The other columns are filled from JSON
 * keys, with setters that replace nulls.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.garralia.ormdroid.Column;
import com.garralia.ormdroid.Entity;

public class News extends Entity {
	@JsonIgnore
	@Column(name = "ocsp_id", primaryKey = true)
	public int id;

	/**
	 * 序号
	 */
	@JsonProperty("index")
	@Column(name = "ocsp_index")
	public String Index;

	/**
	 * 标题
	 */
	@JsonProperty("title")
	@Column(name = "ocsp_title")
	public String Title;

	/**
	 * 内容
	 */
	@JsonProperty("content")
	@Column(name = "ocsp_content")
	public String Content;

	/**
	 * 发布时间
	 */
	@JsonProperty("createtm")
	@Column(name = "ocsp_create")
	public String Create;

	/**
	 * 过期时间
	 */
	@JsonProperty("expiretm")
	@Column(name = "ocsp_expire")
	public String Expire;

	@JsonProperty("index")
	public void setIndex(String Index) {
		// A missing index becomes "0" rather than "", so a null index is still stored as a
		// number-like text. The other text setters use "" for null.
		if (Index == null) {
			this.Index = "0";
		} else {
			this.Index = Index;
		}
	}

	@JsonProperty("title")
	public void setTitle(String Title) {
		if (Title == null) {
			this.Title = "";
		} else {
			this.Title = Title;
		}
	}

	@JsonProperty("content")
	public void setContent(String Content) {
		if (Content == null) {
			this.Content = "";
		} else {
			this.Content = Content;
		}
	}

	@JsonProperty("createtm")
	public void setCreate(String Create) {
		if (Create == null) {
			this.Create = "";
		} else {
			this.Create = Create;
		}
	}

	@JsonProperty("expiretm")
	public void setExpire(String Expire) {
		if (Expire == null) {
			this.Expire = "";
		} else {
			this.Expire = Expire;
		}
	}
}

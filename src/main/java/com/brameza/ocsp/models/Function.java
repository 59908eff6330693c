/*
 * One function entry from a function list reply, read by Jackson. Its text fields store a JSON
 * null as an empty string. The numeric authentype key is kept in a private field, and its setter
 * translates it into the authenType enum, which Jackson ignores and other code reads. ActivityName
 * is not part of the JSON and is set only through its own setter.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Function {
	/**
	 * 功能代码
	 */
	@JsonProperty("code")
	public String Code;

	/**
	 * 功能名称，客户端界面显示用
	 */
	@JsonProperty("name")
	public String Name;

	/**
	 * 业务模块名称
	 */
	@JsonIgnore
	public String ActivityName;

	/**
	 * 功能URL地址
	 */
	@JsonProperty("url")
	public String Url;

	/**
	 * 功能URL地址的调用参数
	 */
	@JsonProperty("param")
	public String Param;

	/**
	 * 认证级别，0-无需认证，1-客户端输入认证信息，2-硬件刷卡认证。
	 */
	@JsonProperty("authentype")
	private int AuthenLevel;

	/**
	 * Stays null until the authentype key is read, because only setAuthenLevel assigns it.
	 */
	@JsonIgnore
	public AuthenType authenType;

	/**
	 * 到期时间
	 */
	@JsonProperty("expire")
	public String Expire;

	/**
	 * 状态
	 */
	@JsonProperty("status")
	public int Status;

	@JsonProperty("code")
	public void setCode(String Code) {
		if (Code == null) {
			this.Code = "";
		} else {
			this.Code = Code;
		}
	}

	@JsonProperty("name")
	public void setName(String Name) {
		if (Name == null) {
			this.Name = "";
		} else {
			this.Name = Name;
		}
	}

	public void setActivityName(String ActivityName) {
		if (ActivityName == null) {
			this.ActivityName = "";
		} else {
			this.ActivityName = ActivityName;
		}
	}

	@JsonProperty("url")
	public void setUrl(String Url) {
		if (Url == null) {
			this.Url = "";
		} else {
			this.Url = Url;
		}
	}

	@JsonProperty("param")
	public void setParam(String Param) {
		if (Param == null) {
			this.Param = "";
		} else {
			this.Param = Param;
		}
	}

	@JsonProperty("authentype")
	public void setAuthenLevel(int AuthenLevel) {
		this.AuthenLevel = AuthenLevel;
		// 1 maps to Username and 2 to Hardware. Zero and any other value, for example 3 or -1,
		// fall back to None.
		if (this.AuthenLevel == 1) {
			this.authenType = AuthenType.Username;
		} else if (this.AuthenLevel == 2) {
			this.authenType = AuthenType.Hardware;
		} else {
			this.authenType = AuthenType.None;
		}
	}

	@JsonProperty("expire")
	public void setExpire(String Expire) {
		if (Expire == null) {
			this.Expire = "";
		} else {
			this.Expire = Expire;
		}
	}

	@JsonProperty("status")
	public void setStatus(int Status) {
		this.Status = Status;
	}

}

/*
 * One transaction journal row read from JSON. Every setter stores a null as an empty string, and
 * the Account setter also pads short account values.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Journal {
	/**
	 * Each JSON key is capitalized like its field, unlike the lower-case keys used by the other
	 * models here.
	 */
	@JsonProperty("SysCode")
	public String SysCode;

	@JsonProperty("SysName")
	public String SysName;

	@JsonProperty("JnDateTime")
	public String JnDateTime;

	@JsonProperty("ConsumeType")
	public String ConsumeType;

	@JsonProperty("Account")
	public String Account;

	@JsonProperty("AccTypeName")
	public String AccTypeName;

	@JsonProperty("MercName")
	public String MercName;

	@JsonProperty("MercAccount")
	public String MercAccount;

	@JsonProperty("CardBalance")
	public String CardBalance;

	/**
	 * Amounts and balances are kept as text exactly as received; nothing here parses or rounds
	 * them.
	 */
	@JsonProperty("AccAmt")
	public String AccAmt;

	@JsonProperty("TranAmt")
	public String TranAmt;

	@JsonProperty("TranName")
	public String TranName;

	@JsonProperty("SysCode")
	public void setSysCode(String SysCode) {
		if (SysCode == null) {
			this.SysCode = "";
		} else {
			this.SysCode = SysCode;
		}
	}

	@JsonProperty("SysName")
	public void setSysName(String SysName) {
		if (SysName == null) {
			this.SysName = "";
		} else {
			this.SysName = SysName;
		}
	}

	@JsonProperty("JnDateTime")
	public void setJnDateTime(String JnDateTime) {
		if (JnDateTime == null) {
			this.JnDateTime = "";
		} else {
			this.JnDateTime = JnDateTime;
		}
	}

	@JsonProperty("ConsumeType")
	public void setConsumeType(String ConsumeType) {
		if (ConsumeType == null) {
			this.ConsumeType = "";
		} else {
			this.ConsumeType = ConsumeType;
		}
	}

	/**
	 * A null account first becomes "", which has length 0 and so passes through the padding step
	 * unchanged.
	 */
	@JsonProperty("Account")
	public void setAccount(String Account) {
		if (Account == null) {
			Account = "";
		}
		// Only a value of exactly six characters gets one leading zero, so "123456" is stored as
		// "0123456". A five-character value such as "12345", or a seven-character one, is kept as
		// it is, so at most one digit is ever added.
		if (Account.length() == 6) {
			Account = "0" + Account;
		}

		// Unlike the other setters, this one reassigns the parameter itself, so the null step and
		// the padding step run in turn before the single store.
		this.Account = Account;
	}

	@JsonProperty("AccTypeName")
	public void setAccTypeName(String AccTypeName) {
		if (AccTypeName == null) {
			this.AccTypeName = "";
		} else {
			this.AccTypeName = AccTypeName;
		}
	}

	@JsonProperty("MercName")
	public void setMercName(String MercName) {
		if (MercName == null) {
			this.MercName = "";
		} else {
			this.MercName = MercName;
		}
	}

	@JsonProperty("MercAccount")
	public void setMercAccount(String MercAccount) {
		if (MercAccount == null) {
			this.MercAccount = "";
		} else {
			this.MercAccount = MercAccount;
		}
	}

	@JsonProperty("CardBalance")
	public void setCardBalance(String CardBalance) {
		if (CardBalance == null) {
			this.CardBalance = "";
		} else {
			this.CardBalance = CardBalance;
		}
	}

	@JsonProperty("AccAmt")
	public void setAccAmt(String AccAmt) {
		if (AccAmt == null) {
			this.AccAmt = "";
		} else {
			this.AccAmt = AccAmt;
		}
	}

	@JsonProperty("TranAmt")
	public void setTranAmt(String TranAmt) {
		if (TranAmt == null) {
			this.TranAmt = "";
		} else {
			this.TranAmt = TranAmt;
		}
	}

	@JsonProperty("TranName")
	public void setTranName(String TranName) {
		if (TranName == null) {
			this.TranName = "";
		} else {
			this.TranName = TranName;
		}
	}
}

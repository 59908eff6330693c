/*
 * Holds one account record read from JSON by Jackson, with every mapped field kept as a string.
 * Each setter stores a JSON null as an empty string instead. The state and frozen setters also
 * fill the two enum fields that Jackson ignores. Those enums are therefore set only when the
 * matching JSON key is present, and stay null otherwise.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Account {
    @JsonProperty("name")
    public String Name;
    @JsonProperty("sno")
    public String IDNo;
    @JsonProperty("bankno")
    public String BankNo;
    @JsonProperty("bankbalance")
    public String BankBalance;
    @JsonProperty("cardbalance")
    public String CardBalance;
    @JsonProperty("pretmpbalance")
    public String PretmpBalance;
    @JsonProperty("state")
    public String Status;
    @JsonProperty("frozen")
    public String Frozen;
    /**
     * Not read from JSON; filled in by setStatus and setFrozen below.
     */
    @JsonIgnore
    public CardStatus cardStatus;
    @JsonIgnore
    public CardFrozen cardFrozen;

    @JsonProperty("name")
    public void setName(String name) {
        if (name == null) {
            this.Name = "";
        } else {
            this.Name = name;
        }
    }

    @JsonProperty("sno")
    public void setIDNo(String IDNo) {
        if (IDNo == null) {
            this.IDNo = "";
        } else {
            this.IDNo = IDNo;
        }
    }

    @JsonProperty("bankno")
    public void setBankNo(String BankNo) {
        if (BankNo == null) {
            this.BankNo = "";
        } else {
            this.BankNo = BankNo;
        }
    }

    @JsonProperty("bankbalance")
    public void setBankBalance(String BankBalance) {
        if (BankBalance == null) {
            this.BankBalance = "";
        } else {
            this.BankBalance = BankBalance;
        }
    }

    @JsonProperty("cardbalance")
    public void setCardBalance(String CardBalance) {
        if (CardBalance == null) {
            this.CardBalance = "";
        } else {
            this.CardBalance = CardBalance;
        }
    }

    @JsonProperty("pretmpbalance")
    public void setPretmpBalance(String PretmpBalance) {
        if (PretmpBalance == null) {
            this.PretmpBalance = "";
        } else {
            this.PretmpBalance = PretmpBalance;
        }
    }

    @JsonProperty("state")
    public void setStatus(String Status) {
        if (Status == null) {
            this.Status = "";
        } else {
            this.Status = Status;
        }
        // Only the exact text "0" counts as unlocked. An empty string from a null input, or any
        // other value such as "1", gives Locked, and CardStatus.Unknown is never assigned here.
        if ("0".equals(this.Status)) {
            this.cardStatus = CardStatus.Unlocked;
        } else {
            this.cardStatus = CardStatus.Locked;
        }
    }

    @JsonProperty("frozen")
    public void setFrozen(String Frozen) {
        if (Frozen == null) {
            this.Frozen = "";
        } else {
            this.Frozen = Frozen;
        }
        // Same rule as the state field: "0" gives Unfrozened, and anything else, including "",
        // gives Frozen. CardFrozen.Unknown is never assigned here.
        if ("0".equals(this.Frozen)) {
            this.cardFrozen = CardFrozen.Unfrozened;
        } else {
            this.cardFrozen = CardFrozen.Frozen;
        }
    }
}

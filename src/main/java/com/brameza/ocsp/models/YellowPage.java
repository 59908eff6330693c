/*
 * Holds one directory entry (codes, contact details, postal data and map coordinates) as a
 * Jackson-bound model that can nest child entries in its list, forming a tree. Each JSON key goes
 * through its annotated setter, which turns null into an empty string or an empty list, so text
 * fields never hold null after binding. Coordinates are handled differently: they have no default,
 * and their setters store "0" for anything unusable instead of rejecting the input.
 */
package com.brameza.ocsp.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YellowPage implements Serializable {

    @JsonProperty("code")//编码
    public String code="";
    @JsonProperty("name")//名称
    public String name="";
    @JsonProperty("telephone")//电话
    public String telephone="";
    @JsonProperty("insidephone")//分机
    public String insidephone="";
    @JsonProperty("fax")//传真
    public String fax="";
    @JsonProperty("address")//地址
    public String address="";
    /**
     * Latitude comes from the "MapY" key and longitude from "MapX"; unlike the text fields they
     * stay null if the key never appears, and only become "0" when the key arrives empty or
     * invalid.
     */
    @JsonProperty("MapY")//纬度
    public String latitude;
    @JsonProperty("MapX")//经度
    public String longitude;
    @JsonProperty("postcode")//邮编
    public String postcode="";
    @JsonProperty("url")//地址
    public String url="";
    @JsonProperty("email")//电子邮箱
    public String email="";
    @JsonProperty("ParentCode")
    public String parentcode="";
    /**
     * Jackson builds each child with these same setters, so the null handling applies at every
     * depth of the tree.
     */
    @JsonProperty("list")
    public List<YellowPage> listYellowPage=new ArrayList<YellowPage>();

    @JsonProperty("code")
    public void setCode(String code) {
        if(code==null){
            this.code = "";
        }else {
            this.code = code;
        }
    }
    @JsonProperty("name")
    public void setName(String name) {
        if(name==null){
            this.name = "";
        }else {
            this.name = name;
        }
    }
    @JsonProperty("telephone")
    public void setTelephone(String telephone) {
        if(telephone==null){
            this.telephone = "";
        }else {
            this.telephone = telephone;
        }
    }
    @JsonProperty("insidephone")
    public void setInsidephone(String insidephone) {
        if(insidephone==null){
            this.insidephone = "";
        }else {
            this.insidephone = insidephone;
        }
    }
    @JsonProperty("fax")
    public void setFax(String fax) {
        if(fax==null){
            this.fax = "";
        }else {
            this.fax = fax;
        }
    }
    @JsonProperty("address")
    public void setAddress(String address) {
        if(address==null){
            this.address = "";
        }else {
            this.address = address;
        }
    }
    // Missing, unparsable or out-of-range latitude becomes "0"
    @JsonProperty("MapY")
    public void setLatitude(String latitude) {
        if(latitude==null){
            latitude="0";
        }

        try {
            // Parsing only checks the value; the stored value is the original string, so "39.90"
            // is kept as written while "91" becomes "0". The bounds are inclusive, so "90" and
            // "-90" are kept.
            Double dflat=Double.parseDouble(latitude);
            if(dflat>90||dflat<-90){
                latitude="0";
            }
        }catch (NumberFormatException n){
            // The exception is printed and swallowed, so one bad coordinate does not fail binding
            // of the whole entry.
            n.printStackTrace();
            latitude="0";
        }
        this.latitude = latitude;
    }
    // Missing, unparsable or out-of-range longitude becomes "0"
    @JsonProperty("MapX")
    public void setLongitude(String longitude) {
        if(longitude==null){
            longitude="0";
        }

        try {
            // Same checks as latitude but with a range of plus or minus 180, so "-180" is kept and
            // "180.5" becomes "0".
            Double dflon=Double.parseDouble(longitude);
            if(dflon>180||dflon<-180){
                longitude="0";
            }
        }catch (NumberFormatException n){
            n.printStackTrace();
            longitude="0";
        }
        this.longitude = longitude;
    }
    @JsonProperty("postcode")
    public void setPostcode(String postcode) {
        if(postcode==null){
            this.postcode = "";
        }else {
            this.postcode = postcode;
        }
    }
    @JsonProperty("url")
    public void setUrl(String url) {
            this.url = (url == null) ?  "" : url;
    }
    @JsonProperty("email")
    public void setEmail(String email) {
        if(email==null){
            this.email = "";
        }else {
            this.email = email;
        }
    }
    @JsonProperty("ParentCode")
    public void setParentCode(String parentcode) {
        this.parentcode =  (parentcode==null ? "" : parentcode);
    }
    @JsonProperty("list")
    public void setListYellowPage(List<YellowPage> listYellowPage) {
        if(listYellowPage==null){
            this.listYellowPage=new ArrayList<YellowPage>();
        }else {
            // The given list is stored by reference, so later changes to it appear in this entry.
            this.listYellowPage=listYellowPage;
        }

    }
}

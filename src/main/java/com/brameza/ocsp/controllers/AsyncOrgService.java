/*
 * Keeps a province → city → organization tree and the version string it came from. It loads the
 * tree from StoreService under the result class name, or from the server when the remote version
 * differs. Organization codes are 8 characters: the first 2 plus "0000" give the province code,
 * and the first 4 plus "00" give the city code. For example, "12010001" gives "120000" and
 * "120100". Default choices are stored as a chain keyed by code: defaultProvince → province → city
 * → org. Lookups turn codes into indices by linear search and indices into objects. They catch
 * exceptions and return -1, "", null or an empty list.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;
import android.util.Log;

import com.brameza.ocsp.models.City;
import com.brameza.ocsp.models.Organization;
import com.brameza.ocsp.models.OrganizationResult;
import com.brameza.ocsp.models.Province;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AsyncOrgService extends AsyncOrgBaseService {
	/**
	 * Can become null again if the stored result holds a null list, which is why callers check
	 * getProvinceList() for null.
	 */
	private List< Province > listProvince = null;
	
	private static volatile AsyncOrgService uniqueInstance;
	/**
	 * className also serves as the StoreService key read in getProvinceList. The timeout is 15 *
	 * 1000 = 15000.
	 */
	private AsyncOrgService(){	
    	super.className = OrganizationResult.class.getName();
    	super.httpClientTimeout = 15 * 1000;
    }
    public static AsyncOrgService getInstance() {
    if (uniqueInstance == null) {
        synchronized (AsyncOrgService.class){
            if (uniqueInstance == null){
                uniqueInstance = new AsyncOrgService();
            }
        }
    }
        return uniqueInstance;
    }
	
    public void asyncTask(Context _context) {
    	// getLocalVersion runs first because it may load the tree and version from storage.
    	// remoteVersion comes from AsyncOrgVersionService, so that service must already have
    	// fetched it.
    	super.localVersion = getLocalVersion();
		super.remoteVersion = AsyncOrgVersionService.getInstance().remoteVersion;
		// The tree is fetched only when a remote version is known and the local one is missing or
		// different. For example, local "3" and remote "4" fetch, while a null remote uses the
		// cache.
		if ((remoteVersion != null)&&
			((localVersion==null)||(!localVersion.equals(super.remoteVersion)))
		){
			super.getData(_context);
		}
		else{
			// Without a fetch, a success result built from the cached tree goes straight to
			// recvDataListener on the calling thread, so a listener must already be set.
			OrganizationResult orgResult = new OrganizationResult();
			orgResult.RetCode = 0;
			orgResult.Description = "Success";
			orgResult.Version = localVersion;
			orgResult.obj = listProvince;
			recvDataListener.onRecvSuccess(orgResult);
		}
		
	}

    //获取默认省代码，若不存在，则返回230000
    private String getDefaultProvinceCode(){
    	String province = StoreService.getInstance().localRead("defaultProvince");
    	// A missing or empty stored value falls back to the built-in province code.
    	if((province == null)||(province.equals("")))
    		province = "230000";
    	return province;
    }
    //获取某个省下默认的市代码，若不存在，则返回每个省下的第一个市
    private String getDefaultCityCode(String province){
    	String city = "";
    	// Only 6-character province codes are handled; anything else yields "". If no valid city
    	// is stored under that province key, the first two digits plus "0100" are used. For
    	// example, "120000" becomes "120100".
    	if((province != null)&&(province.length() == 6)){
    		city = StoreService.getInstance().localRead(province);
    		if((city == null)||(city.length() != 6))
    			city = province.substring(0, 2)+"0100";
    	}
    	return city;
    }
    //获取某个市下默认的机构代码，若不存在，则返回每个市下的第一个机构
    private String getDefaultOrgCode(String city){
    	String org = "";
    	// This mirrors the city rule. A stored org must be 8 characters, otherwise the first four
    	// digits plus "0001" are used. For example, "120100" becomes "12010001".
    	if((city != null)&&(city.length() == 6)){
    		org = StoreService.getInstance().localRead(city);
    		if((org == null)||(org.length() != 8))
    			org = city.substring(0, 4)+"0001";
    	}
    	return org;
    }
    //设置默认机构代码
    public void setDefaultOrgCode(String code){
    	// Codes that are not 8 characters are ignored without notice. For example, "12010001"
    	// stores defaultProvince = "120000", "120000" → "120100", "120100" → "12010001", and
    	// currentorg. These are the keys the getDefault…Code methods read.
    	if((code != null)&&(code.length() == 8)){
    		String province = code.substring(0,2)+"0000";
    		String city = code.substring(0,4)+"00";
    		StoreService.getInstance().localSave("defaultProvince", province);
    		StoreService.getInstance().localSave(province, city);
    		StoreService.getInstance().localSave(city, code);
    		StoreService.getInstance().localSave("currentorg",code);
    	}
    }
    //获取当前机构代码
    public String getCurrentOrgCode(){
    	String org = StoreService.getInstance().localRead("currentorg");
    	// A missing value or one that is not 8 characters falls back to the built-in organization
    	// code.
    	if((org == null)||(org.length() != 8)){
    		org = "23010001";
    	}
    	return org;
    }
    //获取当前机构名称
    public String getCurrentOrgName(){
    	String org = getCurrentOrgCode();
    	return getOrgName(org);
    }
    public String getCurrentShortName(){
    	String org = getCurrentOrgCode();
    	return getOrgShortName(org);
    }
  //设置省市机构信息，若传入参数为null，则初始化省市机构信息
    public void setProvinceList(List<Province> list){		
    	// A null argument keeps the current tree, or creates an empty one if none exists.
    	if(list == null){
    		if(listProvince == null)
    			listProvince = new ArrayList< Province >();
    	}	
    	else{
    		listProvince = list;
    		// Adopting the remote version makes the next asyncTask with the same remote version
    		// skip the fetch.
    		localVersion = remoteVersion;
    	}
    }
    //获取省市机构信息
    public List<Province> getProvinceList(){
    	// An empty list triggers a reload, so when storage holds nothing, every call reads storage
    	// again.
    	if((listProvince == null)||(listProvince.size() == 0)){
    		String status = StoreService.getInstance().localRead(className);
            // Whatever string2Object returns for the stored text is cast to OrganizationResult. A
            // null result leaves an empty tree.
            OrganizationResult result = (OrganizationResult)string2Object(status);
            if(result != null){
            	listProvince = result.obj;
            	localVersion = result.Version;
    		}
    		else{
    			listProvince = new ArrayList< Province >();
    		}
    	}
    	return listProvince;
    }    
    //获取本地机构版本信息，如果省市机构信息为空，则尝试从本地存储初始化一次
    public String getLocalVersion(){
    	// This forces a load first so that localVersion reflects storage, not just the in-memory
    	// state.
    	if((listProvince == null)||(listProvince.size() == 0))
    		getProvinceList();
    	return localVersion;
    }
    //获取本地机构信息组成的Result对象
    public OrganizationResult getLocalOrgResult(){
    	OrganizationResult orgResult = new OrganizationResult();
		orgResult.RetCode = 0;
		orgResult.Description = "success";		
		orgResult.obj = listProvince;
		orgResult.Version = getLocalVersion();
		return orgResult;
    }
    //获取省市机构信息中的省名称列表
    public List<String> getProvinceNameList(){
    	if(getProvinceList() == null)
    		return new ArrayList< String >();
    	List< String > listProvinceName =  new ArrayList< String >();
    	try{
    		// If an element throws, the names collected so far are still returned.
    		Iterator< Province > iter= listProvince.iterator();
        	while(iter.hasNext()){
        		listProvinceName.add(iter.next().Name);
        	}    		
    	} catch (Exception e){
    		Log.i("Microlog", "getProvinceNameList exception:"+(e==null?"Null point exception":
    																	(e.getMessage()==null?"":e.getMessage())));
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return listProvinceName;
    }
    //获取省市机构信息中的某个省下一级的市名称列表
    public List<String> getCityNameList(int provinceIndex){
    	if(getProvinceList() == null)
    		return new ArrayList< String >();
    	List< String > listCityName =  new ArrayList< String >();
    	try{
    		// An out-of-range provinceIndex lands in the catch, and the method returns an empty
    		// list.
    		List< City > listCity = listProvince.get(provinceIndex).listCity;
        	Iterator< City > iter= listCity.iterator();
        	while(iter.hasNext()){
        		listCityName.add(iter.next().Name);
        	}
    	} catch (Exception e){
    		Log.i("Microlog", "getCitysNameList exception:"+(e==null?"Null point exception":
																			(e.getMessage()==null?"":e.getMessage())));
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return listCityName;
    }
  //获取省市机构信息中的某个市下一级的机构名称列表
    public List<String> getOrgNameList(int provinceIndex,int cityIndex){
    	if(getProvinceList() == null)
    		return new ArrayList< String >();
    	List< String > listOrgName = new ArrayList< String >();
    	try{
    		List< Organization > listOrg = listProvince.get(provinceIndex).listCity.get(cityIndex).listOrganization;
        	Iterator< Organization > iter= listOrg.iterator();
        	while(iter.hasNext()){
        		listOrgName.add(iter.next().Name);
        	}
    	} catch (Exception e){
    		Log.i("Microlog", "getOrganizationNameList exception:"+(e==null?"Null point exception":
    																			(e.getMessage()==null?"":e.getMessage())));
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return listOrgName;
    }
  //获取某个省市组成的字符串
    public String joinAddress(int provinceIndex, int cityIndex){
    	if(getProvinceList() == null)
    		return "";
    	String s = "";
    	try{
    		// The char ' ' concatenates as a space, giving "ProvinceName CityName". Any failed
    		// index yields "".
    		s = listProvince.get(provinceIndex).Name + ' ' + 
    			listProvince.get(provinceIndex).listCity.get(cityIndex).Name;
    	} catch (Exception e){
    		if(e != null)
    			e.printStackTrace();
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
				(e.getMessage()==null?"":e.getMessage())));
    	}
    	return s;
    }
  //获取某个机构名称
    public String joinOrgName(int provinceIndex, int cityIndex, int organizationIndex){
    	if(getProvinceList() == null)
    		return "";
    	String s = "";
    	try{
    		s = listProvince.get(provinceIndex).listCity.get(cityIndex).listOrganization.get(organizationIndex).Name;
    	} catch (Exception e){
    		e.printStackTrace();
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return s;
    }
    //根据省代码获取省索引
    public int getProvinceIndex(String code)
    {
    	if(getProvinceList() == null)
    		return -1;
    	int index = -1;
    	try{
    		// Matching uses Code.equals(code), so a null code never matches. The first match wins,
    		// and -1 means not found or failed.
    		for(int i = 0; i < listProvince.size(); i++){
        		if(listProvince.get(i).Code.equals(code)){
        			index = i;
        			break;
        		}
        	}  		
    	} catch (Exception e){
    		e.printStackTrace();
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return index;
    }
    
    //获取某个省对象
    public Province getProvince(int index){
    	Province province = null;
    	// getProvinceList only returns null when the stored result held a null list. In that case
    	// a new Province comes back instead of null.
    	if(getProvinceList() == null)
    		return new Province();
    	try{
    		// An index out of range, including -1, is caught and leaves province null. The code
    		// and name getters then turn that into "".
    		province = listProvince.get(index);
    	} catch (Exception e){
    		e.printStackTrace();
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return province;
    }
    //获取某个省的代码
    public String getProvinceCode(int index){
    	Province province = getProvince(index);
    	return province == null?"":province.Code;
    }
    //获取某个省的名称
    public String getProvinceName(int index){
    	Province province = getProvince(index);
    	return province == null?"":province.Name;
    }
    //获取具体某个市的索引
    public int getCityIndex(int provinceIndex,String code)
    {
    	int index = -1;
    	if(getProvinceList() == null)
    		return -1;
    	try{
    		// When provinceIndex is -1, get throws and the result stays -1. This lets failed
    		// lookups pass through getOrg(String) and the default-index methods.
    		for(int i = 0; i < listProvince.get(provinceIndex).listCity.size(); i++){
        		if(listProvince.get(provinceIndex).listCity.get(i).Code.equals(code)){
        			index = i;
        			break;
        		}
        	}
    	} catch (Exception e){
    		e.printStackTrace();
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return index;
    }
  //获取某个市对象
    public City getCity(int provinceIndex,int cityIndex){
    	City city = null;
    	if(getProvinceList() == null)
    		return new City();;
    	try{
    		city = listProvince.get(provinceIndex).listCity.get(cityIndex);
    	} catch (Exception e){
    		e.printStackTrace();
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return city;
    }
    //获取某个市的代码
    public String getCityCode(int provinceIndex,int cityIndex){
    	City city = getCity(provinceIndex, cityIndex);
    	return city == null?"":city.Code;
    }
  //获取某个市的名称
    public String getCityName(int provinceIndex,int cityIndex){
    	City city = getCity(provinceIndex, cityIndex);
    	return city == null?"":city.Name;
    }
  //根据机构代码获取某个机构的索引
    public int getOrgIndex(int provinceIndex,int cityIndex,String code)
    {
    	if(getProvinceList() == null)
    		return -1;
    	int index = -1;
    	try{
    		for(int i = 0; i < listProvince.get(provinceIndex).listCity.get(cityIndex).listOrganization.size(); i++){
        		if(listProvince.get(provinceIndex).listCity.get(cityIndex).listOrganization.get(i).Code.equals(code)){
        			index = i;
        			break;
        		}
        	}
    	} catch (Exception e){
    		e.printStackTrace();
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return index;
    }
    //根据机构代码获取某个机构名称
    public String getOrgName(String code){
    	Organization org = getOrg(code);
    	return org == null?"":org.Name;
    }
    //根据机构代码获取某个机构简称
    public String getOrgShortName(String code){
    	Organization org = getOrg(code);
    	return org == null?"":org.ShortName;
    }
    //根据机构编码获取机构对象
    public Organization getOrg(String code){
    	// A code that is not 8 characters returns a new Organization rather than null. A
    	// valid-length code that is not in the tree ends as null.
    	Organization org = new Organization();;
    	if((code != null)&&(code.length() == 8)){
    		// The province and city codes are derived from the org code, so "12010001" searches
    		// province "120000" and then city "120100". A -1 at any step makes each later step
    		// fail and return -1 or null.
    		int provinceIndex = getProvinceIndex(code.substring(0,2)+"0000");
    		int cityIndex = getCityIndex(provinceIndex, code.substring(0,4)+"00");
    		int orgIndex = getOrgIndex(provinceIndex, cityIndex, code);
    		org = getOrg(provinceIndex, cityIndex, orgIndex);
    	}
    	return org;
    }    
    //获取某个机构对象    
    public Organization getOrg(int provinceIndex,int cityIndex,int orgIndex){
    	Organization org = null;
    	try{
    		// This reads the field directly without calling getProvinceList. It relies on an
    		// earlier lookup having loaded the tree; a null tree ends in the catch with a null
    		// result.
    		org = listProvince.get(provinceIndex).listCity.get(cityIndex).listOrganization.get(orgIndex);
    	} catch (Exception e){
    		e.printStackTrace();
    		syn_microlog4android.debug("AsyncOrgService:"+(e==null?"Null point exception":
    			(e.getMessage()==null?"":e.getMessage())));
    	}
    	return org;
    }
  //获取某个机构代码
    public String getOrgCode(int provinceIndex,int cityIndex,int orgIndex){
    	Organization org = getOrg(provinceIndex, cityIndex, orgIndex);
    	return org == null?"":org.Code;
    }
    //获取某个机构名称
    public String getOrgName(int provinceIndex,int cityIndex,int orgIndex){
    	Organization org = getOrg(provinceIndex, cityIndex, orgIndex);
    	return org == null?"":org.Name;
    }  
    //判断是否已经经过定位到具体机构
    public boolean isNavigated(){
    	String province = StoreService.getInstance().localRead("defaultProvince");
    	// This is true once a 6-character province is stored under defaultProvince, as
    	// setDefaultOrgCode writes.
    	return ((province != null)&&(province.length() == 6));
    }
    //获取默认省的索引
    public int getDefaultProvinceIndex()
    {
    	return getProvinceIndex(getDefaultProvinceCode());
    }
    //获取给定省中默认的市的索引
    public int getDefaultCityIndex(String province)
    {
    	return getCityIndex(getProvinceIndex(province), getDefaultCityCode(province));
    }
    //获取给定省中默认的市的索引
    public int getDefaultCityIndex(int provinceIndex)
    {
    	// An invalid index gives province code "", and getDefaultCityCode turns that into "". No
    	// city matches, so the result is -1.
    	return getCityIndex(provinceIndex, getDefaultCityCode(getProvinceCode(provinceIndex)));
    }
    //获取给定市中默认的机构的索引
    public int getDefaultOrgIndex(String org)
    {
    	int orgIndex = -1;
    	if((org != null)&&(org.length() == 8)){
    		// Only the province and city parts of org are used. The result is the index of that
    		// city's stored default org, not of org itself. For example, "12010003" returns the
    		// index of whatever default is stored under "120100".
    		int provinceIndex = getProvinceIndex(org.substring(0,2)+"0000");
    		int cityIndex = getCityIndex(provinceIndex, org.substring(0,4)+"00");
    		orgIndex = getDefaultOrgIndex(provinceIndex, cityIndex);
    	}
    	return orgIndex;
    }
    //获取给定市中默认的机构的索引
    public int getDefaultOrgIndex(int provinceIndex, int cityIndex)
    {
    	// Index → city code → stored or fallback default org code → index. A bad index gives city
    	// code "", so the result is -1.
    	return getOrgIndex(provinceIndex, cityIndex, getDefaultOrgCode(getCityCode(provinceIndex, cityIndex)));
    }

}

/*
 * Holds the yellow-page tree in memory and keeps it in step with the server. asyncTask compares
 * the version read from the local cache with the one held by the version-service singleton. It
 * then either downloads through getData or hands the cached list to recvDataListener as a success.
 * The list is filled lazily from StoreService under this class's className, and lookups by code
 * search three levels of nested entries.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.YellowPage;
import com.brameza.ocsp.models.YellowPageResult;

import java.util.ArrayList;
import java.util.List;

public class AsyncYellowPageService extends AsyncYellowPageBaseService {
	
	private volatile static AsyncYellowPageService uniqueInstance;
	/**
	 * Top level of the tree; each entry may hold a child listYellowPage. Null until it is loaded
	 * or set.
	 */
	private List<YellowPage> listYellowPage ;
	
	private AsyncYellowPageService(){
		className = YellowPageResult.class.getName();
	}
	 
	public static AsyncYellowPageService getInstance(){
		if (uniqueInstance == null) {
			synchronized (AsyncYellowPageService.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new AsyncYellowPageService();
				}
			}
		}
		return uniqueInstance;
	}

	public void asyncTask(Context _context) {
		// This also loads the cached list when memory is empty, so the fallback results below
		// carry that list.
		localVersion = getLocalVersion();
		// Read at call time; while the version singleton holds no remoteVersion, no request is
		// made.
		remoteVersion = AsyncYellowPageVersionService.getInstance().remoteVersion;
		//同步版本成功
		if(remoteVersion != null){
			// A null local version, for example when nothing is cached, always leads to a
			// download.
			if ( (localVersion == null) || (!localVersion.equals(remoteVersion)) ){
				//获取最新黄页信息
				getData(_context);			
			}else{
				//版本相同，模拟接收数据成功
				YellowPageResult yellowPageResult = new YellowPageResult();
				yellowPageResult.RetCode = 0;
				yellowPageResult.Description = "Success";
				yellowPageResult.Version = localVersion;
				yellowPageResult.obj = listYellowPage;
				recvDataListener.onRecvSuccess(yellowPageResult);
			}			
		}else{
			//同步版本失败，使用本地数据，模拟接收数据成功
			YellowPageResult yellowPageResult = new YellowPageResult();
			yellowPageResult.RetCode = 0;
			yellowPageResult.Description = "Success";
			yellowPageResult.Version = localVersion;
			yellowPageResult.obj = listYellowPage;
			recvDataListener.onRecvSuccess(yellowPageResult);
		}
	}
	
	/**
	 * A null argument keeps the current list and only creates an empty one if there is none;
	 * otherwise the given list object replaces it.
	 */
	public void setYellowPageList(List<YellowPage> _listYellowPage){
		if (_listYellowPage == null){
			if (listYellowPage == null){
				listYellowPage = new ArrayList<YellowPage>();
			}
		}else{
			listYellowPage = _listYellowPage;
		}
	}
	
	//查询某个分支对象
	private YellowPage getYellowPage(String _code){
		// Depth-first in list order: each entry is checked before its children, so the first match
		// wins, and null means no match within three levels.
		YellowPage yp = null;
		// A list not yet in memory is read from the local cache, or starts empty.
		getYellowPageList();
		for (int i = 0; i < listYellowPage.size(); i++) {
			if ( listYellowPage.get(i).code.equals(_code) ) {
				yp = listYellowPage.get(i);
				return yp;
			}
			if ( listYellowPage.get(i).listYellowPage == null ) {
				continue ;
			}
			if ( listYellowPage.get(i).listYellowPage.size() <= 0) {
				continue ;
			}
			for (int j = 0; j < listYellowPage.get(i).listYellowPage.size(); j++) {
				if ( listYellowPage.get(i).listYellowPage.get(j).code.equals(_code) ) {
					yp = listYellowPage.get(i).listYellowPage.get(j);
					return yp;
				}
				if ( listYellowPage.get(i).listYellowPage.get(j).listYellowPage == null ) {
					continue ;
				}
				if ( listYellowPage.get(i).listYellowPage.get(j).listYellowPage.size() <= 0 ) {
					continue ;
				}
				for (int k = 0; k < listYellowPage.get(i).listYellowPage.get(j).listYellowPage.size(); k++) {
					if ( listYellowPage.get(i).listYellowPage.get(j).listYellowPage.get(k).code.equals(_code) ) {
						yp = listYellowPage.get(i).listYellowPage.get(j).listYellowPage.get(k);
						return yp;
					}
				}
			}
		}
		return yp;
	}
	
	//查询黄页信息，从本地缓存读取信息
	public List<YellowPage> getYellowPageList(){
		// An empty list counts as not loaded, so it is read from the cache again on every call.
		if ( (listYellowPage == null) || (listYellowPage.size() == 0) ){
			String localCache = StoreService.getInstance().localRead(className);
			YellowPageResult yellowPageResult = (YellowPageResult) string2Object(localCache);
			if(yellowPageResult != null){
				listYellowPage = yellowPageResult.obj;
				localVersion = yellowPageResult.Version;
			}else{
				listYellowPage = new ArrayList<YellowPage>();				
			}
		}
		return listYellowPage;
	}
	
	//获取本地黄页信息版本
	public String getLocalVersion(){
		if ( (listYellowPage == null) || (listYellowPage.size() == 0) ){
			getYellowPageList();
		}
		return localVersion;
	}
	
	//查询某个分支，从对象中获取信息
	public YellowPage getYellowPageBranch(String _code){
		YellowPage yp = getYellowPage(_code);
		// Callers get an empty YellowPage, never null, when no entry has the code.
		if (yp == null){
			yp = new YellowPage();
		}
		return yp;
	}
	
}

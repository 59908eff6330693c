/*
 * Keeps one string per name in a private SharedPreferences file, under the key "basemsg"; the name
 * passed in (the services pass a class name) selects the file. Any failure shows a modal dialog,
 * and a failed read returns "".
 */
package com.brameza.ocsp.controllers;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreService {
	
	private volatile static StoreService uniqueInstance;
	
	private StoreService(){
	}
	 
	/**
	 * The volatile field plus the second check inside the lock let only one instance be built when
	 * threads race.
	 */
	public static StoreService getInstance(){
		if (uniqueInstance == null) {
			synchronized (StoreService.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new StoreService();
				}
			}
		}
		return uniqueInstance;
	}
	
	public void localSave(String _class, String _string){
		try {
			SharedPreferences mPrivateSP = OcspApplication.getInstance().getSharedPreferences(_class, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrivateSP.edit();
			editor.putString("basemsg", _string);
			// commit writes synchronously, so the value is stored before the method returns.
			editor.commit();
		} catch(Exception e){
			e.printStackTrace();
			SynComm.viewDialog(OcspApplication.getInstance().getApplicationContext(), "本地存储数据异常，请在\"设置－应用程序管理器\"中找到本应用，并清除数数据，或卸载并重新安装本应用！");
		}
	}
	
	public String localRead(String _class){
		// Both nothing stored and a failed read give "", so callers never receive null.
		String _string = "";
		try {
			SharedPreferences mPrivateSP = OcspApplication.getInstance().getSharedPreferences(_class, Context.MODE_PRIVATE); 
			_string = mPrivateSP.getString("basemsg","");
		} catch(Exception e){
			e.printStackTrace();
			SynComm.viewDialog(OcspApplication.getInstance().getApplicationContext(), "本地存储数据异常，请在\"设置－应用程序管理器\"中找到本应用，并清除数数据，或卸载并重新安装本应用！");
		}
		return _string;		
	}

}

/*
 * Singleton that uploads the device's model, serial, manufacturer, Android release and an IMEI
 * field to "/UploadDevice.jsp". The values are captured when the instance is built, with the
 * serial read from system properties through reflection. The first asyncTask call URL-encodes
 * them, puts them in params and calls getData. A static flag blocks every later upload.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.brameza.ocsp.models.BaseResult;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class AsyncDeviceService extends AsyncBaseService {
	private static final String TAG = "AsyncDeviceService";
	
	private volatile static AsyncDeviceService uniqueInstance = null;
	/**
	 * Static, so only the first asyncTask call in the process uploads. Later calls return at once.
	 */
	private volatile static Boolean alreadyUpload = false;
    private AsyncDeviceService() {
    	className = BaseResult.class.getName();
    	url = "/UploadDevice.jsp";
    }
    
    public static AsyncDeviceService getInstance() {   
        if (uniqueInstance == null) {  
        	synchronized (AsyncDeviceService.class) {   
        		if (uniqueInstance == null) {   
        			uniqueInstance = new AsyncDeviceService();   
        		}   
        	}  
        }  
        return uniqueInstance;
    }
    
    /**
     * These fields are read once when the singleton is constructed.
     */
    private String model = android.os.Build.MODEL;// 手机型号
    private String sn = getSerial();//读取不到时为"unknown"
    private String factory = android.os.Build.MANUFACTURER;// 手机制造商
    private String version = android.os.Build.VERSION.RELEASE;// android系统版本号
    private String imei = "no_imei";
    
	public void asyncTask(Context _context) {
		// The flag is set after getData returns, even if getData did not post because permission
		// was refused. No later call retries.
		if(!alreadyUpload){
			getParams(_context);
			params.put("device_id", sn);
			params.put("manufacturer_name", factory);
			params.put("model_number", model);
			params.put("android_version",version);
			params.put("imei",imei);
			getData(_context);
			alreadyUpload = true;
		}
    }
    
    private void getParams(Context _context){
	    try {
	    	model = URLEncoder.encode(model, "UTF-8").replace("+", "%20");//encoder后空格是"+"要换成%20
			// Encoding replaces the fields in place. The one-time flag keeps them from being
			// encoded twice.
			sn = URLEncoder.encode(sn, "UTF-8");
			factory = URLEncoder.encode(factory, "UTF-8");
			version = URLEncoder.encode(version, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG,  "ENCODE ERROR");
			syn_microlog4android.debug("AsyncDeviceService:"+e.getMessage());
		}
		// This runs before the params are put, so the imei parameter is always sent as an empty
		// string, not "no_imei".
		imei = "";
    }
    
    //通过反射读取系统属性ro.serialno，失败时返回"unknown"
	private String getSerial() {
	    String serialnum="unknown";
	    try {
	        // SystemProperties is not part of the public SDK, so it is reached through reflection.
	        // Its static get(key, default) returns the default when the property is absent.
	        Class<?> c =Class.forName("android.os.SystemProperties");
	        Method get =c.getMethod("get", String.class, String.class );
	        serialnum = (String)(get.invoke(c, "ro.serialno", "unknown" ) );
	    } catch (Exception ignored) {
	    	Log.d(TAG, "get serial error");
	    }
	        return serialnum;
	}
}

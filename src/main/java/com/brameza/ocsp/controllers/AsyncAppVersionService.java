/*
 * Singleton that asks the "/Version" endpoint for the app version and decides whether an update is
 * needed. asyncTask stores the context, which getVersion later uses to read the installed
 * versionName. Callers supply the remote version through setRemoteVersion. getAppUpdateInfo then
 * parses both strings as "major.minor.build" and returns "false", "true" or "force".
 */
package com.brameza.ocsp.controllers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brameza.ocsp.models.AppVersionResult;

public class AsyncAppVersionService extends AsyncBaseService {
	private volatile static AsyncAppVersionService uniqueInstance = null;   
	private String localVersion = null;
	/**
	 * This private field hides the base class's protected remoteVersion, which the base response
	 * handler fills. Only setRemoteVersion sets this one.
	 */
	private String remoteVersion = null;
	private Context context;
	
	private AsyncAppVersionService() { 
    	className = AppVersionResult.class.getName();
    	url = "/Version";
    }
    
    public static AsyncAppVersionService getInstance() {   
        if (uniqueInstance == null) {  
        	synchronized (AsyncAppVersionService.class) {   
        		if (uniqueInstance == null) {   
        			uniqueInstance = new AsyncAppVersionService();   
        		}   
        	}  
        }  
        return uniqueInstance;
    }
    
    /**
     * The stored context is required before getLocalVersion can read the installed package
     * version.
     */
    public void asyncTask(Context _context) {
    	context = _context;
    	params.put("name", "android");
    	getData(_context);
    }
    
    /**
     * Each part that cannot be parsed stays 0. A string without two dots, such as the "" that
     * getVersion returns on error, leaves all three parts at 0. remoteVersion must already be set,
     * because a null value is not caught here. Example: local "1.2.305" and remote "1.2.410" give
     * newer; 410/100=4 > 305/100=3, so the result is "force". A remote "1.2.350" gives 3 == 3, so
     * the result is "true".
     */
    public String getAppUpdateInfo(){
    	String update = "false";
    	int localVersionMaster = 0,
    	localVersionSlave = 0, 
    	localVersionBuild = 0, 
    	remoteVersionMaster = 0,
    	remoteVersionSlave = 0, 
    	remoteVersionBuild = 0;
    	
    	try{
	    	String version = getLocalVersion();
	    	int indexM = version.indexOf('.');
	    	int indexS = version.indexOf('.',indexM+1);
	    	if(indexM >= 0 && indexS >= 0){
	    		// If a later part fails to parse, the parts already assigned keep their values.
	    		// For "1.x.3", master stays 1 while minor and build stay 0.
	    		localVersionMaster = Integer.parseInt(version.substring(0, indexM));
	    		localVersionSlave = Integer.parseInt(version.substring(indexM+1, indexS));
	    		localVersionBuild = Integer.parseInt(version.substring(indexS+1));
	    	}
    	} catch (NumberFormatException e1) {
    		e1.printStackTrace();
    		syn_microlog4android.debug("AsyncAppVersionService:"+e1.getMessage());
    	}
    	
    	try{
    		int indexM = remoteVersion.indexOf('.');
	    	int indexS = remoteVersion.indexOf('.',indexM+1);
	    	if(indexM >= 0 && indexS >= 0){
	    		remoteVersionMaster = Integer.parseInt(remoteVersion.substring(0, indexM));
	    		remoteVersionSlave = Integer.parseInt(remoteVersion.substring(indexM+1, indexS));
	    		remoteVersionBuild = Integer.parseInt(remoteVersion.substring(indexS+1));
	    	}
    	} catch (NumberFormatException e2) {
    		e2.printStackTrace();
    		syn_microlog4android.debug("AsyncAppVersionService:"+e2.getMessage());
    	}
    	
    	//版本较新时，第三位数（构建号）的百位增大则强制升级，否则提示升级
    	// The parts are compared in order, so only a newer remote version counts.
    	boolean newer = remoteVersionMaster != localVersionMaster ? remoteVersionMaster > localVersionMaster
    			: remoteVersionSlave != localVersionSlave ? remoteVersionSlave > localVersionSlave
    			: remoteVersionBuild > localVersionBuild;
    	// The hundreds digit of the build number decides a forced update only when the remote
    	// version is newer. A remote build with a higher hundreds digit but a lower major or minor
    	// gives "false".
    	if(newer && remoteVersionBuild/100 > localVersionBuild/100){
    		update = "force";
    	} else if(newer){
    		update = "true";
    	}
    	
    	return update;
    }
    
    private String getVersion() {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			if(e != null){
				e.printStackTrace();
			}

			syn_microlog4android.debug("AsyncAppVersionService:"+e.getMessage());
			return "";
		}
	}
    
    /**
     * The installed version is cached after the first successful read. An empty result from a
     * failed read is retried on the next call.
     */
    public String getLocalVersion(){
    	if(localVersion == null || localVersion.equals("")){
    		localVersion = getVersion();
    	}
    	return localVersion;
    }
    
    public void setRemoteVersion(String version){
    	remoteVersion = version;
    }
    
    public String getRemoteVersion(){
    	return remoteVersion;
    }
}

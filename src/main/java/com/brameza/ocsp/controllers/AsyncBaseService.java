/*
 * Base for the HTTP request services. A subclass sets functionCode, url and className and fills
 * params, then calls getData. getData checks login permission for the function and either posts
 * the request or opens the login screen. The post shows a blocking progress dialog and adds the
 * login cookie when the function needs one. The response handler deserializes the JSON into
 * className, saves it locally, and routes it by RetCode to the success listener or to an error
 * dialog and a CloseNotify bus event. Each request writes to the shared dialog, objBase and t
 * fields.
 */
package com.brameza.ocsp.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brameza.ocsp.activities.LoginActivity;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BaseResult;

import java.io.IOException;
import java.lang.reflect.Field;

public class AsyncBaseService {
	
	private static final String TAG = "AsyncBaseService";
    /**
     * Posted on the bus with the result class name when a response parses but its RetCode is
     * neither 0 nor 2.
     */
    public class CloseNotify {
    	public String fromClass;
    	public CloseNotify(String className){
    		fromClass = className;
    	}
    }
    public interface OnRecvDataListener {
    	public abstract void onRecvSuccess(Object oBase);
    	public abstract void onRecvFailue(Throwable arg0, String arg1);
    }

    protected String functionCode;
    protected String url;
    /**
     * The client timeout is set back to this value after any request that used a custom
     * httpClientTimeout.
     */
    private static final int defaultHttpClientTimeout = 5000;
    /**
     * 0 or less leaves the shared client timeout unchanged for this service's requests.
     */
    protected int httpClientTimeout = 0;
    
    /**
     * Each service keeps its own progress dialog, which its own response dismisses and clears.
     */
    private ProgressDialog dialog;
    /**
     * Holds the object parsed from the latest response. It is cleared at the start of each
     * onSuccess and read by getRetCode and getDescription.
     */
    private Object objBase = null;
    protected RequestParams params = new RequestParams();
    protected String className;
    private Context context;
    protected String localVersion;
    protected String remoteVersion;
    /**
     * Must be set before a response arrives, because both callbacks call it directly.
     */
    public OnRecvDataListener recvDataListener;
    public OnRecvDataListener recvFailueListener;
    /**
     * 功能说明：得到权限验证方式
     * @return
     */
    public AuthenType getAuthenType(){
		return AsyncFunctionService.getInstance().getAuthenType(functionCode);
    }
    
    /**
     * 功能说明：得到功能是否可用状态
     * @return
     */
    public int getFunctionStatus(){
    	return AsyncFunctionService.getInstance().getFunctionStatus(functionCode);
    }
    
    /**
     * 功能说明：从远程取数据，无权限时跳转到登录窗口<br>
     * @param _context
     */
    protected void getData(Context _context) {
    	// The context is kept for the dialogs and for the login redirect.
    	context = _context;
    	// When the login service refuses this function, the login screen opens unless the function
    	// uses Hardware authentication. In that case nothing is sent and no listener is called.
    	if (AsyncLoginService.getInstance().mayAsyncTask(functionCode)) {
    		asyncGetData();
    		syn_microlog4android.debug("getData--class:"+className+"--url:"+getAbsoluteUrl(url)+"--functionCode:"+functionCode);
    	} else {
    		if ( getAuthenType() != AuthenType.Hardware){
    			redirectAuthenActivity(getAuthenType());
    		}
    	}
    }
    
    public void setOnRecvDataListener(OnRecvDataListener listener){
    	recvDataListener = listener;
    }
    
    private String getAbsoluteUrl(String relativeUrl) {
    	// The function's registered base URL is joined to the relative path. A null relative path
    	// gives the base URL alone.
    	return AsyncFunctionService.getInstance().getFunctionUrl(functionCode) + (relativeUrl==null?"":relativeUrl);
    }
    
    /**
     * Uses the same lenient mapper as the response handler. A null or empty input returns null.
     * Any parse error shows a dialog and also returns null, so callers cannot tell failure from
     * empty input.
     */
    public Object string2Object(String status) {
    	ObjectMapper mapper = null;
    	if (status==null||status.equals("")){
    		return null;
    	}
    	Object o = null;
        mapper = new ObjectMapper(); 
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
		try {
			o = mapper.readValue(status, Class.forName(className));
			syn_microlog4android.debug("string2Object--className:"+className);
			Log.d(TAG, "upload device return status:" + status);
		} catch (ClassNotFoundException e) {
			SynComm.viewDialog(context, "ClassNotFound异常");
			syn_microlog4android.debug("string2Object--ClassNotFound异常--className:"+className+"--status_len:"+status.length());
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
			SynComm.viewDialog(context, "json解析异常");
			syn_microlog4android.debug("string2Object--json解析异常--className:"+className+"--status_len:"+status.length());
			AsyncLogService.uploadLog(context, "AsyncBaseService", "json解析异常" + status);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			SynComm.viewDialog(context, "json映射异常");
			syn_microlog4android.debug("string2Object--json映射异常--className:"+className+"--status_len:"+status.length());
			AsyncLogService.uploadLog(context, "AsyncBaseService", "json映射异常" + status);
		} catch (IOException e) {
			e.printStackTrace();
			SynComm.viewDialog(context, "io异常");
			syn_microlog4android.debug("string2Object--io异常--className:"+className+"--status_len:"+status.length());
			AsyncLogService.uploadLog(context, "AsyncBaseService", "io异常" + status);
		}     
		return o;
    }
    
    private void asyncGetData()
    {
    	try{
    		// The Cancel button stops the requests bound to this context. Any error while building
    		// or showing the dialog is swallowed, and the request is still sent.
    		dialog = new ProgressDialog(context);
    		dialog.setMessage("正在数据处理请等待......");
    		dialog.setIndeterminate(true);
    		dialog.setCancelable(false);
    		dialog.setButton("取消", new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which) {
    				AsyncOcspHttpClient.stop(context);
    			}            	
    		});
    		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
    		dialog.show();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	    	
    	// Every function except those with AuthenType.None carries the login cookie as a request
    	// parameter.
    	if ( getAuthenType() != AuthenType.None ){
	    	params.put("iPlanetDirectoryPro", AsyncLoginService.getInstance().getCookie());
    	}

    	// A custom timeout changes the shared client setting, so both callbacks restore the
    	// default.
    	if ( httpClientTimeout > 0 )
    		AsyncOcspHttpClient.setTimeout(httpClientTimeout);
    	
        AsyncOcspHttpClient.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {        	
            @Override
            public void onSuccess(String _status)
            {             	
            	try{            		
            		if ( httpClientTimeout > 0 )
            			AsyncOcspHttpClient.setTimeout(defaultHttpClientTimeout);
            		if (dialog != null)
                		dialog.dismiss();
                	dialog = null;            		
            	}catch(Exception e){
            		e.printStackTrace();
            	}

            	String status = "";
            	// Nothing from an earlier response on this service counts for this one.
            	objBase = null;
            	t = null;

            	ObjectMapper mapper = new ObjectMapper();
            	mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            	mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
				try {
					try{
						if(_status==null){
							syn_microlog4android.debug("没有结果数据,className:"+className);
							status = "";
						}else{
							status = _status.trim();
						}
						// className must name BaseResult or a subclass, because the result is cast
						// to BaseResult right after parsing. The response's Version field is
						// copied into both remoteVersion and localVersion.
						objBase = mapper.readValue(status, Class.forName(className));
						BaseResult baseResult = (BaseResult)objBase;
						remoteVersion = baseResult.Version;
						localVersion = remoteVersion;
						
						// The trimmed raw JSON is stored under the result class name only after it
						// parses successfully.
						StoreService.getInstance().localSave(className, status);

						Log.d(TAG, "request return data:" + status);
						syn_microlog4android.debug("onSuccess--className:"+className+"--status_len:"+status.length());
					} catch (ClassNotFoundException e) {												
						t = new Throwable(e.getMessage());

						SynComm.viewDialog(context, "ClassNotFound异常");
						syn_microlog4android.debug("ClassNotFound异常");
						e.printStackTrace();
					}
					if(objBase != null){
						// getRetCode returns 0 when the class has no public RetCode field, so such
						// results count as success. RetCode 5 shows "操作不成功请再试" with the
						// Description and posts CloseNotify. In that case no listener is called.
						switch (getRetCode()) {
						case 0:
						case 2:
							recvDataListener.onRecvSuccess(objBase);
							break;
						default:
							SynComm.viewDialog(context, "操作不成功请再试:" + getDescription());
							syn_microlog4android.debug("操作不成功请再试retcode="+getRetCode()+"\n描述:"+getDescription());
							BusProvider.getInstance().post(new CloseNotify(className));
							break;
						}
					} else {
						SynComm.viewDialog(context, "没有结果数据");
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
					t = new Throwable(e.getMessage());
					SynComm.viewDialog(context, "json解析异常");
					syn_microlog4android.debug("onSuccess--ClassNotFound异常--className:"+className+"--status_len:"+status.length());
					AsyncLogService.uploadLog(context, "AsyncBaseService", "json解析异常" + status);
				} catch (JsonMappingException e) {
					e.printStackTrace();
					t = new Throwable(e.getMessage());
					SynComm.viewDialog(context, "json映射异常");
					syn_microlog4android.debug("onSuccess--json映射异常--className:"+className+"--status_len:"+status.length());
					AsyncLogService.uploadLog(context, "AsyncBaseService", "json映射异常" + status);
				} catch (IOException e) {
					e.printStackTrace();
					t = new Throwable(e.getMessage());
					SynComm.viewDialog(context, "io异常");
					syn_microlog4android.debug("onSuccess--io异常--className:"+className+"--status_len:"+status.length());
					AsyncLogService.uploadLog(context, "AsyncBaseService", "io异常" + status);
				}            
				// Only a failed or empty parse reaches the failure listener. It gets the stored
				// exception message, or "unknown" when no exception was recorded.
				if (objBase == null){//解析数据异常时，处理回调
					if(t == null){
						t = new Throwable("unknown");
						SynComm.viewDialog(context, "未知异常");
						syn_microlog4android.debug("onSuccess--未知异常--className:"+className+"--status_len:"+status.length());
					}
					recvDataListener.onRecvFailue(t, t.getMessage());				
				}
            }     
            
            @Override
            public void onFailure(Throwable error, String content)
            {
            	super.onFailure(error, content);

            	try{
            		if (httpClientTimeout > 0)
            			AsyncOcspHttpClient.setTimeout(defaultHttpClientTimeout);
	            	if (dialog != null)
	            		dialog.dismiss();
	            	dialog = null;
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            	// The failure listener is told first, and only then is the network error logged
            	// and shown.
            	recvDataListener.onRecvFailue(error, content);
            	String errorLog;
            	if(error != null && error.getMessage() !=null){
            		errorLog = error.getMessage();
            	}else{
            		errorLog = error.toString();
            	}
            	Log.d(TAG, errorLog);
            	SynComm.viewDialog(context, "网络异常，请检查网络");
            	syn_microlog4android.debug("网络异常，请检查网络,"+error.getMessage()+","+className);
             }
        });
    }
    
    /**
     * 功能说明：重定向到登录窗口<br>
     * @param _authenType
     */
    private void redirectAuthenActivity(AuthenType _authenType)
    {
    	Intent intent = new Intent(context, LoginActivity.class);
    	// FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity. The
    	// login screen opens whatever the authentication type is.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(intent);
    }

    /**
     * 功能说明：JSON反序列化时产生的异常错误得到定制 <br>
     */
    Throwable t = null;
    
    /**
     * Reads the public RetCode field by reflection. Any failure, such as a missing field or a null
     * objBase, yields 0.
     */
    private int getRetCode(){
    	int retcode = 0;
    	try {
    		Field f=Class.forName(className).getField("RetCode");
    		retcode = f.getInt(objBase);
    	} catch (Exception e) {
    		syn_microlog4android.debug("getRetCode--className:"+className);
		}
    	return retcode;
    }

    /**
     * Reads the public Description field the same way and yields "" on any failure.
     */
    private String getDescription(){
    	String description = "";
    	try {
    		Field f=Class.forName(className).getField("Description");
    		description = (String) f.get(objBase);
    	} catch (Exception e) {
    		syn_microlog4android.debug("getDescription--className:"+className);
    	}
    	return description;
    }    
}

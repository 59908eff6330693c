/*
 * Sends an electricity fee top-up with password, building, room and amount under function code
 * 001010, and expects a BaseResult. It also caches the building and room numbers in StoreService
 * so later screens can prefill them. The request uses a 10000 timeout and one shared instance.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncOcsPowerFeeService extends AsyncOcsService{
	private static volatile AsyncOcsPowerFeeService uniqueInstance;
	private AsyncOcsPowerFeeService(){
    	super.className = BaseResult.class.getName();	//设置返回值类名
    	super.functionCode = "001010";					//设置功能号
    	super.httpClientTimeout = 10 * 1000;			//设置超时时间
    }
    public static AsyncOcsPowerFeeService getInstance() {
    if (uniqueInstance == null) {
        synchronized (AsyncOcsPowerFeeService.class){
            if (uniqueInstance == null){
                uniqueInstance = new AsyncOcsPowerFeeService();
            }
        }
    }
        return uniqueInstance;
    }
    //向服务器发送充值电费（实时或者定时充值）
    public void asyncTask(Context _context, String cpassword, String buildnum, String roomnum, String amount) {
    	super.params.put("cpassword", cpassword);
    	super.params.put("buildnum", buildnum);
    	super.params.put("roomnum", roomnum);
    	super.params.put("amount", amount);	
    	
    	//缓存建筑物号和寝室号
    	StoreService.getInstance().localSave("AsyncOcsPowerFeeService.BuildingNo", buildnum);
    	StoreService.getInstance().localSave("AsyncOcsPowerFeeService.RoomNo", roomnum);
		super.getData(_context);
	}
    //读取缓存中的建筑物号
    public String getBuildingNo(){
    	// Returns whatever the most recent asyncTask stored under this key.
    	return StoreService.getInstance().localRead("AsyncOcsPowerFeeService.BuildingNo");
    }
  //读取缓存中的寝室号
    public String getRoomNo(){
    	return StoreService.getInstance().localRead("AsyncOcsPowerFeeService.RoomNo");
    }
}

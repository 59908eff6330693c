/*
 * Ends the session under function code "000002" when a cookie is held; otherwise it reports
 * success at once without a request.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncLogoutService extends AsyncBaseService {
    private static volatile AsyncLogoutService uniqueInstance = null;

    private AsyncLogoutService() {
        className = BaseResult.class.getName();
        functionCode = "000002";
    }

    public static AsyncLogoutService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncLogoutService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncLogoutService();
                }
            }
        }
        return uniqueInstance;
    }

    public void asyncTask(Context _context) {
        if (AsyncLoginService.getInstance().isAuthened()) {
            getData(_context);
            // The cookie is dropped right after the request is issued, so isAuthened is false
            // before any reply arrives.
            AsyncLoginService.getInstance().setCookie("");
        } else {
            // A made-up result with RetCode 0, so callers handle both branches through the same
            // onRecvSuccess path; recvDataListener must already be set.
            BaseResult baseResult = new BaseResult();
            baseResult.RetCode = 0;
            baseResult.Description = "no need logout";
            baseResult.Version = "1.0";
            recvDataListener.onRecvSuccess(baseResult);
        }
    }
}

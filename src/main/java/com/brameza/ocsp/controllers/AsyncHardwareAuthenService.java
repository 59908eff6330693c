/*
 * Sends the given macdata under function code "000003", whose URL and authentication type come
 * from AsyncFunctionService's function list; the reply type is CookieResult.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.CookieResult;

public class AsyncHardwareAuthenService extends AsyncBaseService {
    private static volatile AsyncHardwareAuthenService uniqueInstance = null;

    private AsyncHardwareAuthenService() {
        className = CookieResult.class.getName();
        functionCode = "000003";
    }

    public static AsyncHardwareAuthenService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncHardwareAuthenService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncHardwareAuthenService();
                }
            }
        }
        return uniqueInstance;
    }

    public void asyncTask(Context _context, String macdata) {
        // macdata is passed on unchanged; nothing here computes or checks it.
        params.put("macdata", macdata);
        getData(_context);
    }
}

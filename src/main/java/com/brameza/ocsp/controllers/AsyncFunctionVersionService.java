/*
 * Asks the server for the current function-list version for the selected org. The remoteVersion
 * this singleton then holds is what AsyncFunctionService.asyncTask compares with its stored
 * version, so this must complete first.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncFunctionVersionService extends AsyncFunctionBaseService {
    private static volatile AsyncFunctionVersionService uniqueInstance = null;

    private AsyncFunctionVersionService() {
        className = BaseResult.class.getName();
    }

    public static AsyncFunctionVersionService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncFunctionVersionService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncFunctionVersionService();
                }
            }
        }
        return uniqueInstance;
    }

    public void asyncTask(Context _context) {
        // The org is read on every call, so a changed org is picked up on the next check.
        params.put("org", AsyncOrgService.getInstance().getCurrentOrgCode());
        params.put("version", "true");
        getData(_context);
    }
}

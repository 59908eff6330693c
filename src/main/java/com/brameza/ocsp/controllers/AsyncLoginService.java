/*
 * Logs in with an account and password and holds the session cookie that other services check
 * through isAuthened and mayAsyncTask; the last username is saved as the default.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.CookieResult;

public class AsyncLoginService extends AsyncBaseService {
    private static volatile AsyncLoginService uniqueInstance = null;
    private String cookie = "";
    private String username;
    private Context m_context;

    private AsyncLoginService() {
        className = CookieResult.class.getName();
        functionCode = "000001";
    }

    public static AsyncLoginService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncLoginService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncLoginService();
                }
            }
        }
        return uniqueInstance;
    }

    public void asyncTask(Context _context, String username, String password) {
        m_context = _context;
        // Clearing first makes isAuthened false while the login is pending. Because it runs
        // setCookie before the new username is stored, the save inside it uses the previous
        // username.
        clearCookie();
        this.username = username;
        params.put("account", username);
        params.put("password", password);
        getData(_context);
    }

    public void setCookie(String cookie) {
        if (cookie == null) {
            this.cookie = "";
        } else {
            this.cookie = cookie;
        }
        // Every cookie change, including clearing, re-saves the current username;
        // setDefaultUsername skips null or empty names.
        setDefaultUsername(this.username);
    }

    public void clearCookie() {
        setCookie("");
    }

    public String getCookie() {
        return cookie;
    }

    public boolean isAuthened() {
        return (cookie != null && !cookie.equals(""));
    }

    public String getDefaultUsername() {
        return StoreService.getInstance().localRead("username");
    }

    public void setDefaultUsername(String username) {
        if(username!=null && username.length()>=1) {
            StoreService.getInstance().localSave("username", username);
        }
    }

    /**
     * True when the code needs no authentication or a cookie is held; codes unknown to
     * AsyncFunctionService count as AuthenType.None and are allowed.
     */
    public boolean mayAsyncTask(String functionCode) {
        AuthenType authenType = AsyncFunctionService.getInstance().getAuthenType(functionCode);
        if(authenType == AuthenType.None || (cookie != null && !cookie.equals(""))) {
            return true;
        }
        return false;
    }
}

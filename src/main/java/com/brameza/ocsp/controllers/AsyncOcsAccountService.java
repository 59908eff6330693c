/*
 * Requests the card account under function code "001001" and keeps the last Account passed to
 * setAccount.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.Account;
import com.brameza.ocsp.models.AccountResult;

public class AsyncOcsAccountService extends AsyncOcsService {
    private static volatile AsyncOcsAccountService uniqueInstance = null;
    private Account account;

    private AsyncOcsAccountService() {
        className = AccountResult.class.getName();
        // Matches the first id in AsyncFunctionService's module table, so the URL comes from the
        // server entry for "001001" or for its "001000" group.
        functionCode = "001001";
    }

    public static AsyncOcsAccountService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncOcsAccountService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncOcsAccountService();
                }
            }
        }
        return uniqueInstance;
    }

    public void asyncTask(Context _context) {
        getData(_context);
    }

    public Account getAccount() {
        // An empty Account is created when none is held, so callers always get an object, even
        // before any reply.
        if (account == null) {
            account = new Account();
        }
        return account;
    }

    public void setAccount(Account account) {
        // Null leaves the current account in place and creates an empty one only if none is held.
        if (account == null) {
            if (this.account == null) {
                this.account = new Account();
            }
        } else {
            this.account = account;
        }
    }
}

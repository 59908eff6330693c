/*
 * Submits cpassword and amount under function code "001009", which the module table pairs with
 * BankToCardActivity.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.models.BaseResult;

public class AsyncOcsBank2CardService extends AsyncOcsService {
    private static volatile AsyncOcsBank2CardService uniqueInstance = null;

    private AsyncOcsBank2CardService() {
        className = BaseResult.class.getName();
        functionCode = "001009";
        // 1000 * 30 gives 30 000 ms, or 30 seconds, for this service's requests.
        httpClientTimeout = 1000 * 30;
    }

    public static AsyncOcsBank2CardService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncOcsBank2CardService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncOcsBank2CardService();
                }
            }
        }
        return uniqueInstance;
    }

    public void asyncTask(Context _context, String cpassword, String amount) {
        // Both values are sent as given; no format or range check happens here.
        params.put("cpassword", cpassword);
        params.put("amount", amount);
        getData(_context);
    }
}

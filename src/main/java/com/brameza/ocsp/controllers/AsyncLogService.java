/*
 * Posts a tagged log line with the device serial to the server and also writes it to the local
 * log.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AsyncLogService {
    private static final String TAG = "HttpClientLog";

    public static void uploadLog(Context _context, final String _TAG,  String _log) {
        String sn = Build.SERIAL;
        try {
            // If encoding fails, the raw serial is sent instead.
            sn = URLEncoder.encode(sn,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d(TAG, "ENCODE ERROR");
            syn_microlog4android.debug("AsyncLogService:" + e.getMessage());
        }
        RequestParams params = new RequestParams();
        params.put("device_id", sn);
        params.put("tag", _TAG);
        params.put("log", _log);
        // getFunctionUrl("") always falls back to baseUrl, so logs go to the server root plus
        // /UploadLog.jsp, whatever function list is loaded. Only a successful reply is logged;
        // failures are ignored.
        AsyncOcspHttpClient.post(AsyncFunctionService.getInstance().getFunctionUrl("") + "/UploadLog.jsp", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(String _status) {
                Log.d(TAG, "upload log return status:" + _status);
            }
        });
        // Runs right after the post is started, not after the reply.
        Log.d(_TAG, _log);
    }
}

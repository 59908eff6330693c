/*
 * Sends every post through one static loopj AsyncHttpClient. Each request handle is kept with its
 * response handler in a map until the reply has been handled. post prunes handles that have
 * finished, and stop cancels the unfinished ones and empties the map. setTimeout changes the
 * shared client, so it applies to every later request.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The one http client shared by every service. stop cancels the requests still running.
 */
public class AsyncOcspHttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * loopj holds a response handler only weakly while its reply waits on the main thread, so each
	 * handler is kept here until that reply has been handled.
	 */
	private static Map<RequestHandle, AsyncHttpResponseHandler> requests = new HashMap<RequestHandle, AsyncHttpResponseHandler>();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A finished handle is not removed at once but through a main-thread post, so its handler
		// stays referenced until its queued reply has run.
		for (final RequestHandle request : new ArrayList<RequestHandle>(requests.keySet())) {
			if (request.isFinished()) {
				// The finished request's reply is already queued, so it is handled before this.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						requests.remove(request);
					}
				});
			}
		}
		// client.post returns the handle that stop later cancels. The same handler object is
		// stored as its value to keep it reachable.
		requests.put(client.post(url, params, responseHandler), responseHandler);
	}

	public static void setTimeout(int timeout) {
		client.setTimeout(timeout);
	}

	public static void stop(Context context) {
		// Only unfinished requests are cancelled, and clear then drops all handles, finished or
		// not.
		for (RequestHandle request : requests.keySet()) {
			if (!request.isFinished()) {
				request.cancel(true);
			}
		}
		requests.clear();
	}
}

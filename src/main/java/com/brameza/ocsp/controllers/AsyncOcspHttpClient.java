package com.brameza.ocsp.controllers;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The one http client shared by every service. stop cancels the requests still running.
 */
public class AsyncOcspHttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();
	private static List<RequestHandle> requests = new ArrayList<RequestHandle>();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		for (Iterator<RequestHandle> it = requests.iterator(); it.hasNext();) {
			if (it.next().isFinished()) {
				it.remove();
			}
		}
		requests.add(client.post(url, params, responseHandler));
	}

	public static void setTimeout(int timeout) {
		client.setTimeout(timeout);
	}

	public static void stop(Context context) {
		for (RequestHandle request : requests) {
			if (!request.isFinished()) {
				request.cancel(true);
			}
		}
		requests.clear();
	}
}

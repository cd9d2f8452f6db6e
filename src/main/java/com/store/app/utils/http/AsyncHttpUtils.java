/*
 * One shared OkHttp client with 30-second connect and read timeouts for all asynchronous requests.
 */
package com.store.app.utils.http;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

public class AsyncHttpUtils {
	private static final OkHttpClient client = new OkHttpClient();

	static {
		client.setConnectTimeout(30, TimeUnit.SECONDS);
		// Set in the static block, so every enqueue sees these timeouts.
		client.setReadTimeout(30, TimeUnit.SECONDS);
	}

	public static void enqueue(Request request, Callback callback) {
		// Callbacks run on OkHttp's worker threads, not the main thread.
		client.newCall(request).enqueue(callback);
	}
}

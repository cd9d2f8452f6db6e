// Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): keeps the application context the other map stand-ins need.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context applicationContext) {
		context = applicationContext.getApplicationContext();
	}

	public static Context getContext() {
		if (context == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
		}
		return context;
	}
}

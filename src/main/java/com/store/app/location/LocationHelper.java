/*
 * Wraps one Baidu LocationClient: the constructor applies a default option, callers register
 * listeners, then start and stop the client.
 */
package com.store.app.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	private final LocationClient client;

	public LocationHelper(Context context) {
		client = new LocationClient(context);
		// Applied at construction so a start() with no setOption call still uses GPS, bd09ll
		// coordinates and address lookup.
		client.setLocOption(getDefaultOption());
	}

	public LocationClientOption getDefaultOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A scan span of 0 asks for a single fix per start rather than periodic updates.
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		return option;
	}

	public void setOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		// Pass the same listener instance that was registered.
		client.unRegisterLocationListener(listener);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}

// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): on start() reports the newest last known location of Android's LocationManager (any provider) to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Reports a single fix per call and ignores the scan span, GPS and coordinate-type options,
	 * unlike Baidu's client, which repeats fixes at the scan span.
	 */
	public void start() {
		started = true;
		final boolean needAddress = option.isNeedAddress;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate(needAddress);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate(boolean needAddress) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		if (manager != null) {
			for (String provider : manager.getAllProviders()) {
				try {
					Location last = manager.getLastKnownLocation(provider);
					if (last != null && (newest == null || last.getTime() > newest.getTime())) {
						newest = last;
					}
				} catch (SecurityException e) {
				} catch (IllegalArgumentException e) {
				}
			}
		}
		if (newest == null) {
			return new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE, Double.MIN_VALUE, null);
		}
		int type = LocationManager.GPS_PROVIDER.equals(newest.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		String address = null;
		if (needAddress) {
			address = GeoCoder.lookUp(new Geocoder(context, Locale.getDefault()), newest.getLatitude(), newest.getLongitude());
		}
		// Coordinates are Android's raw values, not converted to the coordinate type set in the
		// option as Baidu's client does.
		return new BDLocation(type, newest.getLatitude(), newest.getLongitude(), address);
	}
}

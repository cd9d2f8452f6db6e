// Stand-in for the Baidu search SDK's GeoCoder (not served by any registry): reverse geocoding through android.location.Geocoder on a background thread, answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks addresses up through android.location.Geocoder instead of Baidu's search service, so a
	 * failed lookup still reaches the listener, with an empty address.
	 */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final Geocoder geocoder = new Geocoder(SDKInitializer.getContext(), Locale.getDefault());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String address = lookUp(geocoder, option.location.latitude, option.location.longitude);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
						}
					}
				});
			}
		}).start();
		return true;
	}

	public static String lookUp(Geocoder geocoder, double latitude, double longitude) {
		if (!Geocoder.isPresent()) {
			return "";
		}
		try {
			List<Address> found = geocoder.getFromLocation(latitude, longitude, 1);
			if (found == null || found.isEmpty()) {
				return "";
			}
			Address first = found.get(0);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
				text.append(first.getAddressLine(i));
			}
			return text.toString();
		} catch (IOException e) {
			return "";
		}
	}
}

/*
 * Builds server endpoint URLs from StoreInfoLoader.serverUrl, read each call so a changed base is
 * picked up.
 */
package com.store.app.utils.http;

import com.store.app.http.StoreInfoLoader;

public class ServerUrls {
	public static final int GOODS = 1;

	public static String getUrl(int type) {
		switch (type) {
		case GOODS:
			return StoreInfoLoader.serverUrl + "/openapi/goods";
		default:
			// Any type other than GOODS throws.
			throw new IllegalArgumentException("unknown url type " + type);
		}
	}
}

// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (not served by any registry): the address found for a position (empty when none was found).
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {

	private final String address;

	ReverseGeoCodeResult(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}

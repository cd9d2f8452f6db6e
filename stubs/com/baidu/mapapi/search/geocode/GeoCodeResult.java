// Stand-in for the Baidu search SDK's GeoCodeResult (not served by any registry): result of an address-to-position lookup (never requested by the app).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}

/*
 * Static helpers shared across screens: click debouncing, number checks, JSON and map conversion,
 * list height fixing, dp conversion, installed-app and version lookups, date strings delegated to
 * DateUtils, timestamped image names, and MD5 request signing. init must run before
 * getAppVersionName, which reads the stored context.
 */
package com.store.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.store.app.utils.http.Md5Utils;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonUtils {
	/**
	 * The application context is kept, so no activity is held by this static field.
	 */
	private static Context appContext;
	/**
	 * Shared by every caller, so a tap on one screen makes a tap on any other within 800 ms count
	 * as fast.
	 */
	private static long lastClickTime;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		long since = now - lastClickTime;
		lastClickTime = now;
		// The time is stored even for a fast click, so taps every 500 ms stay fast indefinitely.
		// The first call sees a gap from 0 and returns false; a clock moving backwards gives a
		// negative gap, also false.
		return 0 < since && since < 800;
	}

	public static boolean isFastDoubleClick() {
		return isFastClick();
	}

	public static boolean isMobileNumber(String mobile) {
		// Exactly 11 digits starting with 1; null gives false.
		return mobile != null && mobile.matches("^1\\d{10}$");
	}

	public static boolean isPhoneNumber(String mobile) {
		return isMobileNumber(mobile);
	}

	public static boolean isEmptyString(String mobile) {
		return isMobileNumber(mobile);
	}

	public static boolean isDigits(String text) {
		// One or more ASCII digits over the whole string; an empty string gives false.
		return text != null && text.matches("\\d+");
	}

	public static boolean isPayCode(String text) {
		// Exactly 18 digits, no more and no fewer.
		return text != null && text.matches("\\d{18}");
	}

	public static HashMap<String, String> parseJsonToMap(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// getString turns numbers, booleans and nested objects into their text form, so
				// {"a":1} maps a to "1".
				map.put(key, object.getString(key));
			}
		} catch (JSONException e) {
			// Malformed JSON is logged and whatever keys were read before the error are returned,
			// never null.
			e.printStackTrace();
		}
		return map;
	}

	public static Map<String, String> parseDocUrl(String json) {
		return parseJsonToMap(json);
	}

	public static String mapToJson(Map map) {
		return new JSONObject(map).toString();
	}

	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is inflated fresh and measured with no height limit, so a long adapter costs a
		// full inflation per row.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds a divider between each pair of rows: 3 rows of 40 px with a 1 px divider give 120 +
		// 2 = 122.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isWeChatAvailable(Context context) {
		try {
			// Reports only whether the package is installed on this device.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getAppVersionName() {
		try {
			// Throws NullPointerException if init has not run.
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String formatDate(Calendar calendar) {
		return DateUtils.formatDate(calendar.getTime(), DateUtils.datePattern);
	}

	public static String formatDateTime(Calendar calendar) {
		return DateUtils.formatDate(calendar.getTime(), DateUtils.dateTimePattern);
	}

	public static String getCurrentDateTime() {
		return DateUtils.currentDateTime();
	}

	public static String getFirstDayOfMonth() {
		return DateUtils.firstDayOfMonth(DateUtils.datePattern, DateUtils.currentDate());
	}

	public static String getLastDayOfMonth() {
		return DateUtils.lastDayOfMonth(DateUtils.datePattern, DateUtils.currentDate());
	}

	public static String createImageFileName() {
		// The quoted IMG is literal text, giving names shaped IMG_yyyyMMdd_HHmmss.jpg; two calls
		// in the same second return the same name.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
	}

	public static String createPhotoName() {
		return createImageFileName();
	}

	public static String newImageFileName() {
		return createImageFileName();
	}

	/**
	 * Joins pairs as name=value with & in the given order, unsorted, drops the last &, and appends
	 * the key with no separator: (a,1),(b,2) with key K hashes "a=1&b=2K". An empty list hashes
	 * just the key.
	 */
	public static String sign(List<? extends NameValuePair> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : params) {
			sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(key);
		// getBytes uses the platform default charset, which on Android is UTF-8.
		return Md5Utils.md5Hex(sb.toString().getBytes());
	}
}

/*
 * Builds trade numbers from the current time plus random digits, and maps order status codes to
 * display labels.
 */
package com.store.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class TradeNoUtils {
	private static final Random random = new Random();

	/**
	 * synchronized lets callers share one Random; two calls in the same millisecond still collide
	 * when the random parts match.
	 */
	public static synchronized String createTradeNo() {
		// Gives 17 digits down to milliseconds; with the 4 random digits a number is 21
		// characters.
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
		// Zero-padded to four places: 42 becomes 0042.
		return time + String.format(Locale.CHINA, "%04d", random.nextInt(10000));
	}

	public static String createOutTradeNo() {
		return createTradeNo();
	}

	public static String generateTradeNo() {
		return createTradeNo();
	}

	public static String generate() {
		return createTradeNo();
	}

	public static String getStatusText(String status) {
		if ("processing".equals(status)) {
			return "进行中";
		} else if ("finished".equals(status)) {
			return "已完成";
		} else if ("cancel".equals(status) || "cancelled".equals(status)) {
			return "已撤消";
		} else if ("unreached".equals(status)) {
			return "未达成";
		}
		// Unknown codes are returned unchanged, and null returns null.
		return status;
	}
}

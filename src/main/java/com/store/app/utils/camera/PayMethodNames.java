/*
 * Maps cashier payment_way_key codes to display labels, falling back to one shared label for
 * anything unlisted.
 */
package com.store.app.utils.camera;

import java.util.HashMap;
import java.util.Map;

/**
 * Display names of the payment_way_key codes in cashier records.
 */
public class PayMethodNames {

	/**
	 * Filled once during class initialisation and only read after that.
	 */
	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static {
		NAMES.put("ZFFS_01", "支付宝");
		NAMES.put("ZFFS_02", "微信");
		NAMES.put("ZFFS_03", "银联");
		NAMES.put("ZFFS_04", "现金");
		NAMES.put("ZFFS_05", "零钱");
		NAMES.put("ZFFS_06", "礼券");
		NAMES.put("ZFFS_07", "亲情卡");
		NAMES.put("ZFFS_08", "金币");
		NAMES.put("ZFFS_09", "积分");
		NAMES.put("ZFFS_10", "支付宝扫描支付");
		NAMES.put("ZFFS_11", "微信扫描支付");
		NAMES.put("ZFFS_12", "翼支付");
		// No ZFFS_13 entry, so that code falls back to the default label.
		NAMES.put("ZFFS_14", "翼支付扫码支付");
	}

	public static String getPayMethodName(String key) {
		String name = NAMES.get(key);
		// Unknown keys and null get the fallback, never null.
		return name == null ? "其它" : name;
	}
}

/*
 * Base server URL, read from the store.server.url system property or a built-in default.
 */
package com.store.app.net;

/**
 * Api 相关配置
 */
public class ApiConfig {
	public static String BASE_URL = System.getProperty("store.server.url", "http://203.0.113.10:19082/apiAdapter/apiWebsite");
}

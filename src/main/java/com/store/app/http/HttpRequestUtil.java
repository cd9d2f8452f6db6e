/*
 * Sends form-encoded POST requests that answer with JSON, and computes MD5 request signatures. A
 * caller builds its name/value list, signs it with one of the sign methods, and appends the
 * resulting sign pair. It then posts the list with postForm, as StoreInfoLoader.run does.
 */
package com.store.app.http;

import android.util.Log;

import com.store.app.MainActivity;
import com.store.app.utils.http.Md5Utils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequestUtil extends Thread {
	/**
	 * Returns null when encoding, the request, reading the body or JSON parsing throws, because
	 * the exception is swallowed, so callers must check for null.
	 */
	public static JSONObject postForm(List<? extends NameValuePair> parameters, String url) {
		HttpPost httpRequest = new HttpPost(url);
		JSONObject json = null;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);

			String postResult = EntityUtils
					.toString(httpResponse.getEntity());
			json = new JSONObject(postResult);

		} catch (Exception e) {

		}

		return json;
	}

	// 普通签名
	public static String signRequest(List<? extends NameValuePair> reqParams) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < reqParams.size(); i++) {
			sb.append(reqParams.get(i).getName()).append('=')
					.append(reqParams.get(i).getValue()).append('&');
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(MainActivity.security_code);
		String sign = Md5Utils.md5Hex(sb.toString().getBytes());
		Log.e("signer", sign);
		return sign;
	}
	
	// 个人签名
		public static String signRequestWithUserCode(List<? extends NameValuePair> reqParams) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < reqParams.size(); i++) {
				sb.append(reqParams.get(i).getName()).append('=')
						.append(reqParams.get(i).getValue()).append('&');
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(MainActivity.user_security_code);
			String sign = Md5Utils.md5Hex(sb.toString().getBytes());
			Log.v("store", "sb.toString() packageSign:" + sign);
			Log.e("signer", sign);
			return sign;
		}

}

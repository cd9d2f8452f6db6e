/*
 * Fetches the current store's profile for a member and keeps it in static fields that the rest of
 * the app reads, with SharedPreferences as a cache. The constructor sets the shared token and
 * member id. run, which executes on this thread once started, posts a signed member.storeFind
 * request, copies the data into the statics and saves it to preferences. When the response is not
 * a success, or anything throws, the statics are refilled from preferences, but only if the cached
 * member_id belongs to the same member. loadStoreInfoFromPrefs reads the cache without any network
 * call.
 */
package com.store.app.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StoreInfoLoader extends Thread {
	/**
	 * Static, so every instance and every reader shares the last values written; a new loader
	 * overwrites memberId and appToken for all.
	 */
	public static String memberId;
	public static String appToken;
	public static String storesName;
	public static String storesTypeKey;
	public static String businessTypeKey;
	public static String contactPerson;
	private Context context;
	public static String areaId;
	public static String contactTel;
	public static String address;
	public static String neighborPicPath;
	public static String longitude;
	public static String latitude;
	public static String activityService;
	public static String storeDesc;
	public static String areaDesc;
	public static double radius;
	public static double cashBalance;
	public static int voucherBalance;
	public static String goldBalance;
	public static int retryCount;
	public static String extraParams = "";
	/**
	 * Filled only while empty, so the first successful parse in the process wins and later runs
	 * leave it unchanged.
	 */
	public static List<Integer> activityIds = new ArrayList<Integer>();
	public static List<String> activityNames = new ArrayList<String>();

	/**
	 * Base address; run posts to it with /openapi/member appended.
	 */
	public static String serverUrl = "http://t-appportal.example";

	/**
	 * Assigns the static fields through this, so constructing a loader changes the member and
	 * token seen by all code.
	 */
	public StoreInfoLoader(String senderToken, String memberId, Context context) {
		Log.v("store", "Stores==============");
		this.appToken = senderToken;
		this.memberId = memberId;
		this.context = context;
	}

	/**
	 * address and areaDesc are read only when currently empty, so values already set, for example
	 * by run, are kept. The other fields are always overwritten, with "" for missing keys.
	 */
	public void loadStoreInfoFromPrefs() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		areaId = prefs.getString("area_id", "");
		storesName = prefs.getString("stores_name", "");
		storesTypeKey = prefs.getString("stores_type_key", "");
		businessTypeKey = prefs.getString("business_type_key", "");
		contactPerson = prefs.getString("contact_person", "");
		contactTel = prefs.getString("contact_tel", "");
		if (TextUtils.isEmpty(address)) {
			address = prefs.getString("address", "");
		}
		if (TextUtils.isEmpty(areaDesc)) {
			areaDesc = prefs.getString("area_desc", "");
		}
		neighborPicPath = prefs.getString("neighbor_pic_path", "");
		longitude = prefs.getString("longitude", "");
		latitude = prefs.getString("latitude", "");
		storeDesc = prefs.getString("store_desc", "");
		Log.v("store", "==area_desc:" + areaDesc);
	}

	@Override
	public void run() {
		try {
			JSONObject obj = null;
			String rspCode = "";
			// With no member id, no request is made and rspCode stays "". The else branch's
			// member_id check then fails as well, so nothing changes.
			if (!TextUtils.isEmpty(memberId)) {
				List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
				reqParams.add(new BasicNameValuePair("app_token",
						appToken));
				JSONObject js = new JSONObject();
				js.put("member_id", memberId);
				reqParams.add(new BasicNameValuePair("params", js.toString()));
				reqParams.add(new BasicNameValuePair("service",
						"member.storeFind"));
				// The sign covers app_token, params and service in that order and is added last,
				// so it is not part of what it signs.
				String sign = HttpRequestUtil.signRequest(reqParams);
				reqParams.add(new BasicNameValuePair("sign", sign));
				obj = HttpRequestUtil.postForm(reqParams, serverUrl
						+ "/openapi/member");
				// If postForm returned null, this call throws and the catch block's cache fallback
				// runs.
				Log.i("mylog", "ssss " + obj.toString());
				rspCode = obj.getString("rsp_code");
			}
			if (rspCode.equals("succ")) {
				JSONObject data = obj.getJSONObject("data");
				areaId = data.getString("area_id");
				storesName = data.getString("stores_name");
				Log.v("store","加盟店名称："+storesName);
				storesTypeKey = data.getString("stores_type_key");
				businessTypeKey = data.getString("business_type_key");
				contactPerson = data.getString("contact_person");
				contactTel = data.getString("contact_tel");
				address = data.getString("address");
				Log.v("store","重新获取地址："+address);
				neighborPicPath = data.getString("neighbor_pic_path");
				longitude = data.getString("longitude");
				latitude = data.getString("latitude");
				storeDesc = data.getString("desc1");
				areaDesc = data.getString("area_desc");
				// Removes the leading "中国," text and then every comma, so "中国,A,B" becomes "AB".
				areaDesc = areaDesc.replace("中国,", "");
				areaDesc = areaDesc.replace(",", "");
				activityService = data.getString("activity_servcie");
				Log.v("store","---:"+activityService);
				if (!TextUtils.isEmpty(activityService)) {				
					// Strips the first and last characters and then all spaces, so "[3, 7]"
					// becomes "3,7", which the split below turns into 3 and 7.
					activityService = activityService.substring(1, activityService.length() - 1);
					activityService = activityService.replaceAll(" ", "");
				}

				// A non-numeric entry makes Integer.valueOf throw. At that point the statics are
				// already set but nothing has been saved, and the catch block restores nothing
				// because areaId is no longer empty.
				if(!TextUtils.isEmpty(activityService)&&activityIds!=null&&activityIds.size()==0){
					String[] activitys=activityService.split(",");
					for(int i=0;i<activitys.length;i++){
						activityIds.add(Integer.valueOf(activitys[i]).intValue());
					}
				}

				// member_id is stored alongside the data so the fallback branches can tell whose
				// store the cache describes.
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("member_id", memberId).apply();
				editor.putString("area_id", areaId).apply();
				editor.putString("area_desc", areaDesc).apply();
				editor.putString("stores_name", storesName).apply();
				editor.putString("stores_type_key", storesTypeKey).apply();
				editor.putString("business_type_key", businessTypeKey).apply();
				editor.putString("contact_person", contactPerson).apply();
				editor.putString("contact_tel", contactTel).apply();
				editor.putString("address", address).apply();
				editor.putString("neighbor_pic_path", neighborPicPath).apply();
				editor.putString("longitude", longitude).apply();
				editor.putString("latitude", latitude).apply();
				editor.putString("activity_servcie", activityService).apply();
				editor.putString("store_desc", storeDesc).apply();
			} else {
				// Non-success response: restore from the cache only when the stored member_id
				// equals the current one, so another member's store data is never loaded.
				if (context != null) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
					if (!TextUtils.isEmpty(memberId)
							&& memberId.equals(prefs.getString("member_id", ""))) {
						areaDesc = prefs.getString("area_desc", "");
						areaId = prefs.getString("area_id", "");
						storesName = prefs.getString("stores_name", "");
						storesTypeKey = prefs.getString("stores_type_key", "");
						businessTypeKey = prefs.getString("business_type_key",
								"");
						contactPerson = prefs.getString("contact_person", "");
						contactTel = prefs.getString("contact_tel", "");
						address = prefs.getString("address", "");
						neighborPicPath = prefs.getString("neighbor_pic_path",
								"");
						longitude = prefs.getString("longitude", "");
						latitude = prefs.getString("latitude", "");
						storeDesc = prefs.getString("store_desc", "");
						activityService = prefs.getString("activity_servcie", "");
						// The cached string is split as is. It was saved after the bracket and
						// space stripping, so "3,7" parses directly.
						if(!activityService.equals("")&&activityIds!=null&&activityIds.size()==0){
							String[] activitys=activityService.split(",");
							for(int i=0;i<activitys.length;i++){
								activityIds.add(Integer.valueOf(activitys[i]).intValue());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// The exception path adds one more condition: areaId must still be empty. Values
			// already filled by a partial success or an earlier run are therefore kept.
			if (context != null) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				if (!TextUtils.isEmpty(memberId)
						&& TextUtils.isEmpty(areaId)
						&& memberId.equals(prefs.getString("member_id", ""))) {
					areaId = prefs.getString("area_id", "");
					areaDesc = prefs.getString("area_desc", "");
					storesName = prefs.getString("stores_name", "");
					storesTypeKey = prefs.getString("stores_type_key", "");
					businessTypeKey = prefs.getString("business_type_key", "");
					contactPerson = prefs.getString("contact_person", "");
					contactTel = prefs.getString("contact_tel", "");
					address = prefs.getString("address", "");
					neighborPicPath = prefs.getString("neighbor_pic_path", "");
					longitude = prefs.getString("longitude", "");
					latitude = prefs.getString("latitude", "");
					storeDesc = prefs.getString("store_desc", "");
					activityService = prefs.getString("activity_servcie", "");
					if(!activityService.equals("")&&activityIds!=null&&activityIds.size()==0){
						String[] activitys=activityService.split(",");
						for(int i=0;i<activitys.length;i++){
							activityIds.add(Integer.valueOf(activitys[i]).intValue());
						}
					}
				}
			}
		}
	}
}

/*
 * Posts form parameters to the store server and turns JSON replies into callbacks on a
 * RequestCallback. requestData and doPost send through one shared client, upload through a fresh
 * one; each response is parsed on rsp_code and passed as a Message to the handler, which calls the
 * listener on the handler's thread. Replies whose error_msg mentions a token instead trigger a
 * logout: push tags and alias cleared, stored credentials and store details blanked, MainActivity
 * restarted with log_again set, and the application exited. Success, fail and error messages that
 * arrive with no listener set are dropped.
 */
package com.store.app.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.callback.RequestCallback;
import com.store.app.push.PushManager;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester {

	private RequestCallback listener;

	private FinalBitmap bitmapLoader;
	private Context context;

	public static boolean loading = false;

	/**
	 * Assigns the shared static client through getClient, so every instance posts with the same
	 * FinalHttp object.
	 */
	public HttpRequester(Context context) {
		this.context = context;
		httpClient = getClient();
		bitmapLoader = FinalBitmap.create(context);
	}

	/**
	 * Message what codes; only MSG_SUCCESS and MSG_FAIL carry an ApiResult in obj.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAIL = 0x01;
	private static final int MSG_REQUEST_ERROR = 0x02;
	private static final int MSG_TOKEN_EXPIRED = 0x03;
	
	
	/**
	 * Refers to the callback of the most recent doPost on any call; each new doPost replaces it.
	 */
	public AjaxCallBack<Object> lastCallback;

	/**
	 * Bound to the looper of the thread that constructs this object, so listener calls and the
	 * logout run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// For MSG_REQUEST_ERROR and MSG_TOKEN_EXPIRED obj is null; the cast still succeeds and
			// result is not read in those cases.
			ApiResult result = (ApiResult) msg.obj;
			switch (msg.what) {
			case MSG_SUCCESS:
				if (listener != null) {
					// code here is the caller's requestCode, not a server status, so one listener
					// can tell its requests apart.
					listener.onExecuteSuccess(result.code, result.data,
							result.message);
				}
				break;
			case MSG_FAIL:
				if (listener != null) {
					listener.onExecuteFail(result.code, result.message);
				}
				break;
			case MSG_REQUEST_ERROR:
				if (listener != null) {
					listener.onAfinalFail();
				}
				break;
			case MSG_TOKEN_EXPIRED:
				Log.v("zyl", "去退出");
			try{
				PushManager.setTags(context,null,null);
				PushManager.setAlias(context, "", null);
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				// app token
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Blanks the stored app and member tokens, security codes, member id and the
				// cached store details, so nothing from the ended session stays stored.
				editor.putString("app_token", "").commit();
				editor.putString("security_code", "").commit();
				// member token
				editor.putString("user_token", "").commit();
				editor.putString("user_security_code", "").commit();
				editor.putString("member_id", "").commit();
				editor.putString("member_id", "").commit();
				// 本店详情
				editor.putString("area_id", "").commit();
				editor.putString("stores_name", "").commit();
				editor.putString("store_desc", "").commit();
				editor.putString("contact_person", "").commit();
				editor.putString("stores_type_key", "").commit();
				editor.putString("business_type_key", "").commit();
				editor.putString("contact_tel", "").commit();
				editor.putString("address", "").commit();
				editor.putString("neighbor_pic_path", "").commit();
				editor.putString("longitude", "").commit();
				editor.putString("latitude", "").commit();
				Log.v("zyl","跳转到首页");
				Intent intent = new Intent();
				intent.putExtra("log_again", "true");
				intent.setClass(HttpRequester.this.context, MainActivity.class);
				// CLEAR_TOP finishes activities stacked above an existing MainActivity instead of
				// adding another on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				HttpRequester.this.context.startActivity(intent);
				ExitApplication.getInstance().exit();
			}catch(Exception e){
				e.printStackTrace();
				Log.v("zyl","跳到登录页面失败");
			}
				break;
			default:
				break;
			}
		}
	};

	private static FinalHttp httpClient;

	/**
	 * Lazily creates the shared client with a 30000 ms timeout; later calls return that same
	 * object.
	 */
	public static FinalHttp getClient() {
		if (httpClient == null) {
			httpClient = new FinalHttp();
			httpClient.configTimeout(30 * 1000);
		}
		return httpClient;
	}

	public void setListener(RequestCallback listener) {
		this.listener = listener;
	}

	public void requestData(String method, int requestCode, boolean needToken,
							AjaxParams params) {
		try {
			Log.v("zyl", "requestData");
			AjaxParams ajaxParam;
			// A null params becomes an empty AjaxParams so doPost can call toString on it for
			// logging.
			if (params == null) {
				ajaxParam = new AjaxParams();
			} else {
				ajaxParam = params;
			}

			// The URL is serverUrl followed directly by method with no separator added, e.g. the
			// base plus /orders/list.
			doPost(method, requestCode, StoreInfoLoader.serverUrl, ajaxParam,
					needToken);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Carries one reply to the handler: message is empty on success, data is empty on failure, and
	 * code echoes the requestCode.
	 */
	public class ApiResult {
		public ApiResult(String message, String data, int code) {
			super();
			this.message = message;
			this.data = data;
			this.code = code;
		}

		String message;
		String data;
		int code;
	}

	/**
	 * 上传

	 * @param requestCode
	 * @param params
	 */
	public void upload(final int requestCode, AjaxParams params) {
		// A fresh client that is not configured with the shared 30-second timeout, so uploads do
		// not go through getClient.
		FinalHttp httpClient = new FinalHttp();
		Log.i("zyl", "requestURL：" + StoreInfoLoader.serverUrl
					+ "/ops-storage/storage/upload" + "?" + params.toString());

		httpClient.post(StoreInfoLoader.serverUrl
				+ "/ops-storage/storage/upload", params,
				new AjaxCallBack() {
					@Override
					public void onLoading(long count, long current) {
						Log.v("zyl", "onLoading：" + current + "/" + count);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String retResult = t.toString();
						JSONObject jsonRes;
						try {
							jsonRes = new JSONObject(retResult);
							String rsp_code = jsonRes.getString("rsp_code");
							Log.v("zyl", "onSuccess:" + retResult);
							if (rsp_code.equals("succ")) {
								String dataJson = jsonRes.getString("data");
								String errorMsg = "";
								ApiResult result = new ApiResult(errorMsg,
										dataJson, requestCode);
								Message message = new Message();
								message.what = MSG_SUCCESS;
								message.obj = result;
								handler.sendMessage(message);
							} else {
								String dataJson = "";
								String errorMsg = jsonRes
										.getString("error_msg");
								// 判断token是否过期
								if (errorMsg.contains("token")) {
									Log.v("zyl", "包含token");
									// Delay 0 just queues the logout on the handler's thread; no
									// ApiResult is attached.
									handler.sendEmptyMessageDelayed(
											MSG_TOKEN_EXPIRED, 0);
								} else {
									Message message = new Message();
									message.what = MSG_FAIL;
									// Replaces a missing-parameter server message with a prompt to
									// log in again.
									if (errorMsg.contains("参数缺失"))
										errorMsg = "登录信息丢失,请重新登录";
									message.obj = new ApiResult(errorMsg,
											dataJson, requestCode);
									handler.sendMessage(message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.v("zyl", "上传图片网络不通：" + strMsg);
						Message message = new Message();
						// A network or HTTP failure reaches the listener as onAfinalFail with no
						// code or message.
						message.what = MSG_REQUEST_ERROR;
						handler.sendMessage(message);
					}
				});
	}
	
	
	
	public void doPost(String method, final int requestCode, String baseUrl,
                       AjaxParams params, final boolean needToken) {
		Log.i("zyl",
				"requestURL：" + baseUrl + method + "?" + params.toString());
		// The assignment inside the call stores this callback in lastCallback before the request
		// starts.
		httpClient.post(baseUrl + method, params, (lastCallback=new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				if (loading) {
				}

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String retResult = t.toString();
				JSONObject jsonRes;
				try {
					jsonRes = new JSONObject(retResult);
					// A missing rsp_code, data or error_msg, or a non-JSON body, raises
					// JSONException, which is only logged, so no callback reaches the listener.
					String rsp_code = jsonRes.getString("rsp_code");
					Log.v("zyl", "onSuccess:" + retResult);
					// Example: a reply with rsp_code succ and an object in data posts MSG_SUCCESS
					// with data as raw JSON text; any other rsp_code reads error_msg instead.
					if (rsp_code.equals("succ")) {
						String dataJson = jsonRes.getString("data");
						String errorMsg = "";
						ApiResult result = new ApiResult(errorMsg, dataJson,
								requestCode);
						Message message = new Message();
						message.what = MSG_SUCCESS;
						message.obj = result;
						handler.sendMessage(message);
					} else {
						String dataJson = "";
						String errorMsg = jsonRes.getString("error_msg");
						// 判断token是否过期
						if (errorMsg.contains("token")) {
							Log.v("zyl", "包含token");
							// Any error_msg containing the substring token, in any position, ends
							// the session instead of reaching onExecuteFail.
							handler.sendEmptyMessageDelayed(MSG_TOKEN_EXPIRED,
									0);
						} else {
							Message message = new Message();
							message.what = MSG_FAIL;
							if (errorMsg.contains("参数缺失"))
								errorMsg = "登录信息已丢失，请重新登录";
							message.obj = new ApiResult(errorMsg, dataJson,
									requestCode);
							handler.sendMessage(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("zyl", "onAfinalFail:" + strMsg);
				super.onFailure(t, errorNo, strMsg);
				Message message = new Message();
				message.what = MSG_REQUEST_ERROR;
				handler.sendMessage(message);
			}
		}));
	}
	
	
}

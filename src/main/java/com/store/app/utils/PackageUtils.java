/*
 * Starts an installed app by package name through PackageManager's launch intent. Only an Activity
 * context acts: it posts the start, or the optional not-found callback, with runOnUiThread, so the
 * call may come from any thread. A null context, an empty package name or a non-Activity context
 * only logs.
 */
package com.store.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * 启动第三方应用的工具类
 */
public class PackageUtils {
	private static final String TAG = "PackageUtils";

	/**
	 * 指定 包名 启动应用
	 *
	 * @param context     Activity|Context，仅Activity可启动应用
	 * @param packageName 启动应用的包名
	 */
	public static void launchPackage(Context context, final String packageName) {
		// Passes an empty appName, so the logs use the " app " placeholder, and supplies no
		// not-found callback.
		launchPackage(context, packageName, "", null);
	}

	/**
	 * 指定 包名 启动应用
	 *
	 * @param context     Activity|Context，仅Activity可启动应用
	 * @param packageName 启动应用的包名
	 * @param appName     应用名，用于提示
	 * @param onNotFound  未发现应用时回调，若无可传 null
	 */
	public static void launchPackage(Context context, final String packageName, String appName, final Runnable onNotFound) {
		if (context == null) {
			Log.v(TAG, String.format("context is null"));
			return;
		}
		if (TextUtils.isEmpty(packageName)) {
			Log.v(TAG, String.format("packageName is null"));
			return;
		}
		if (TextUtils.isEmpty(appName)) {
			appName = " app ";
		}
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher activity, which takes the not-found branch.
			final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {
				Log.v(TAG, String.format("intent 启动%s", appName));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.startActivity(intent);
					}
				});
			} else {
				Log.v(TAG, String.format("", appName));
				if (onNotFound != null) {
					activity.runOnUiThread(onNotFound);
				}
			}
		} else {
			Log.v(TAG, String.format("非 Activity 打开 intent 启动 %s", appName));
		}
	}
}

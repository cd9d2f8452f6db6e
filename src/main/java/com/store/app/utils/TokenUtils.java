/*
 * Refills MainActivity.user_token from the "user_token" entry in the default shared preferences,
 * but only while the in-memory value is empty.
 */
package com.store.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.store.app.MainActivity;

/**
 * user_token丢失时，从本地保存的配置中恢复。
 */
public class TokenUtils {

    public static void restoreUserToken(Context context){
        if (TextUtils.isEmpty(MainActivity.user_token)) {
            Log.i("mylog", "usertoken 重新获取");
            //如果获取不到user_token, 就读取本地保存的user_token
            final SharedPreferences settings =
                    PreferenceManager.getDefaultSharedPreferences(context);
            String user_token = settings.getString("user_token", null);
            // A missing or empty saved token leaves MainActivity.user_token unchanged, so it may
            // still be empty afterwards.
            if (!TextUtils.isEmpty(user_token)) {
                MainActivity.user_token = user_token;
            }
        }
    }
}

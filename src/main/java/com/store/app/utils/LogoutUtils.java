/*
 * Tears down the stored login session. logout() deletes the local members, blanks the session and
 * store keys in the default SharedPreferences and removes the account keys. It then restarts
 * MainActivity with a log_again extra and calls ExitApplication's exit. logoutOnTokenError runs
 * the same wipe and restart, without the exit call, only when the response's error_msg mentions
 * "token". logout(Context) starts no screen: it also runs logoutIm, clears the push alias and
 * LocationApplication data, calls ApiClient.logout(1) and blanks im_user_id.
 */
package com.store.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.database.DatabaseDao;
import com.store.app.database.DatabaseHelper;
import com.store.app.hyphenate.ChatLoginManager;
import com.store.app.net.ApiClient;
import com.store.app.push.PushManager;

import org.json.JSONObject;

/**
 * 注销工具类
 *
 */
public class LogoutUtils {
    /**
     * Used by logout() and logoutOnTokenError; logout(Context) uses its own parameter instead.
     */
    private Context context;
    public LogoutUtils(Context context){
        this.context = context;
    }

    /**
     * 跳转到登陆页面，并执行预处理
     */
    public void logout(){
        // Any exception is caught and logged, so a failure partway leaves the later keys uncleared
        // and the navigation skipped.
        try{
            DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
            DatabaseDao databaseDao = new DatabaseDao(mDatabaseHelper);
            databaseDao.clearMembers();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Each key gets its own editor and a synchronous commit. The three methods keep
            // parallel key lists, so a new session key has to be added to each.
            sp.edit().putString("app_token", "").commit();
            sp.edit().putString("security_code", "").commit();
            sp.edit().putString("user_token", "").commit();
            sp.edit().putString("user_security_code", "").commit();
            sp.edit().putString("member_id", "").commit();
            sp.edit().putString("member_id", "").commit();
            sp.edit().putString("area_id", "").commit();
            sp.edit().putString("stores_name", "").commit();
            sp.edit().putString("store_desc", "").commit();
            sp.edit().putString("contact_person", "").commit();
            sp.edit().putString("stores_type_key", "").commit();
            sp.edit().putString("business_type_key", "").commit();
            sp.edit().putString("contact_tel", "").commit();
            sp.edit().putString("address", "").commit();
            sp.edit().putString("neighbor_pic_path", "").commit();
            sp.edit().putString("longitude", "").commit();
            sp.edit().putString("latitude", "").commit();
            // remove deletes these keys rather than storing "", so later reads fall back to their
            // defaults.
            sp.edit().remove("account_id").remove("account_no").commit();
            Log.v("", "");
            Intent intent = new Intent();
            intent.putExtra("log_again", "true");
            intent.setClass(context,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除首页之上的其他页面
            context.startActivity(intent);
            ExitApplication.getInstance().exit();
        }catch (Exception e){
            e.printStackTrace();
            Log.v("","跳到登陆页面失败");
        }
    }

    /**
     * Returns true only after the wipe and restart ran. The match is case-sensitive: an error_msg
     * of "invalid token" triggers it and "Token expired" does not. A missing key reads as ""
     * through optString, and a null response throws inside the try and yields false.
     */
    public boolean logoutOnTokenError(JSONObject responseJson){
    	boolean flag = false;
        try {
        	if(responseJson.optString("error_msg").contains("token"))
        	{
	            DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
	            DatabaseDao databaseDao = new DatabaseDao(mDatabaseHelper);
	            databaseDao.clearMembers();
	            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	            sp.edit().putString("app_token", "").commit();
	            sp.edit().putString("security_code", "").commit();
	            sp.edit().putString("user_token", "").commit();
	            sp.edit().putString("user_security_code", "").commit();
	            sp.edit().putString("member_id", "").commit();
	            sp.edit().putString("member_id", "").commit();
	            sp.edit().putString("area_id", "").commit();
	            sp.edit().putString("stores_name", "").commit();
	            sp.edit().putString("store_desc", "").commit();
	            sp.edit().putString("contact_person", "").commit();
	            sp.edit().putString("stores_type_key", "").commit();
	            sp.edit().putString("business_type_key", "").commit();
	            sp.edit().putString("contact_tel", "").commit();
	            sp.edit().putString("address", "").commit();
	            sp.edit().putString("neighbor_pic_path", "").commit();
	            sp.edit().putString("longitude", "").commit();
	            sp.edit().putString("latitude", "").commit();
	            sp.edit().remove("account_id").remove("account_no").commit();
	            Log.v("", "");
	            Intent intent = new Intent();
	            intent.putExtra("log_again", "true");
	            intent.setClass(context,MainActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除首页之上的其他页面
	            context.startActivity(intent);
	            flag = true;
        	}
        }catch (Exception e){
            e.printStackTrace();
            Log.v("","跳到登陆页面失败");
        }
        return flag;
    }

    /**
     * Nothing here is wrapped in try/catch, so an exception propagates to the caller and skips the
     * remaining steps. logoutIm reports its result only through a logging callback, and
     * ApiClient.logout(1) is called before the stored tokens are blanked.
     */
    public void logout(Context context){
    	logoutIm();
    	PushManager.setAlias(context, "", null);
    	LocationApplication.getData().clear();
    	
    	DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
        DatabaseDao databaseDao = new DatabaseDao(mDatabaseHelper);
        databaseDao.clearMembers();
        
        ApiClient apiClient = new ApiClient(context);
        apiClient.logout(1);
        
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("app_token", "").commit();
        sp.edit().putString("security_code", "").commit();
        
        sp.edit().putString("user_token", "").commit();
        sp.edit().putString("user_security_code", "").commit();
        
        sp.edit().putString("member_id", "").commit();
        sp.edit().putString("member_id", "").commit();
        sp.edit().putString("area_id", "").commit();
        sp.edit().putString("stores_name", "").commit();
        sp.edit().putString("store_desc", "").commit();
        sp.edit().putString("contact_person", "").commit();
        sp.edit().putString("stores_type_key", "").commit();
        sp.edit().putString("business_type_key", "").commit();
        sp.edit().putString("contact_tel", "").commit();
        sp.edit().putString("address", "").commit();
        sp.edit().putString("neighbor_pic_path", "").commit();
        sp.edit().putString("longitude", "").commit();
        sp.edit().putString("latitude", "").commit();
        // Only this variant clears im_user_id.
        sp.edit().putString("im_user_id", "").commit();
        sp.edit().remove("account_id").remove("account_no").commit();
        
       	
    }

	public void logoutIm()
	{
		// The callbacks only log the outcome; progress reports are ignored.
		ChatLoginManager.getInstance().logout(false,new EMCallBack()
		{

			@Override
			public void onSuccess()
			{
				Log.v("","退出环信成功");
			}

			@Override
			public void onProgress(int progress, String status)
			{

			}

			@Override
			public void onError(int code, String message)
			{
				Log.v("","退出环信失败："+message);
			}
		});
		
	}
}

/*
 * Application entry point that points the network helpers at ApiConfig.BASE_URL, initialises
 * shared libraries and location, and installs one process-wide chat message listener. Static
 * fields expose the instance and user ids to the rest of the app.
 */
package com.store.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.store.app.bean.HomeDotBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.location.LocationHelper;
import com.store.app.net.ApiConfig;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class LocationApplication extends Application {
	public static LocationApplication app;
	public static String userId;
	public static String im_user_id;
	public static String shareURL;
	private static List<String> data = new ArrayList<String>();

	public LocationHelper locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so static helpers such as isNetworkAvailable can reach a context; they depend
		// on onCreate having run.
		app = this;
		StoreInfoLoader.serverUrl = ApiConfig.BASE_URL;
		AppConstants.serverHost = ApiConfig.BASE_URL;
		AppConstants.baseUrl = ApiConfig.BASE_URL;
		AppConstants.pendingUrl = ApiConfig.BASE_URL;
		CommonUtils.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		locationService = new LocationHelper(this);
		// Registered once for the life of the process; only new messages are handled, and the
		// other callbacks do nothing.
		EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				// Stores a mainmess flag of 1 and posts HomeDotBean(1) on the default EventBus, so
				// any subscriber can mark unread chat on the home screen.
				PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("mainmess", 1).apply();
				EventBus.getDefault().post(new HomeDotBean(1));
			}

			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
			}

			@Override
			public void onMessageRead(List<EMMessage> messages) {
			}

			@Override
			public void onMessageDelivered(List<EMMessage> messages) {
			}

			@Override
			public void onMessageChanged(EMMessage message, Object change) {
			}
		});
	}

	public DisplayMetrics getDM() {
		return getResources().getDisplayMetrics();
	}

	public static List<String> getData() {
		// Returns the shared list itself, so a change made by any caller is seen everywhere.
		return data;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No service or no active network reports false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

/*
 * A single shared instance whose logout passes its flag and callback straight to the IM client, so
 * completion is reported only through that callback.
 */
package com.store.app.hyphenate;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * Signs the shop out of the IM service.
 */
public class ChatLoginManager {

	private static final ChatLoginManager instance = new ChatLoginManager();

	public static ChatLoginManager getInstance() {
		return instance;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, callback);
	}
}

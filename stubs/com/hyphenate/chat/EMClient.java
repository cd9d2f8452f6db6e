// Stand-in for the Hyphenate (Easemob) IM SDK class com.hyphenate.chat.EMClient: an in-memory IM session, no network.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;

public class EMClient {
	private static final EMClient instance = new EMClient();

	private final EMChatManager chatManager = new EMChatManager(this);
	private final EMGroupManager groupManager = new EMGroupManager();
	private volatile String currentUser;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return instance;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	/**
	 * Any non-empty password is accepted and the callback runs on the calling thread, unlike the
	 * Hyphenate SDK, which checks the login with its server asynchronously.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username)) {
			callback.onError(EMError.INVALID_USER_NAME, "Invalid user name");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			callback.onError(EMError.INVALID_PASSWORD, "Invalid password");
			return;
		}
		synchronized (this) {
			if (currentUser != null) {
				callback.onError(EMError.USER_ALREADY_LOGIN, "User is already login");
				return;
			}
			currentUser = username;
		}
		callback.onSuccess();
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}
}

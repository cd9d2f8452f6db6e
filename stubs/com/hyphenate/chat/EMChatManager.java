// Stand-in for the Hyphenate (Easemob) IM SDK class com.hyphenate.chat.EMChatManager: conversations and listeners kept in memory per logged-in user.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

public class EMChatManager {
	private final EMClient client;
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, Map<String, EMConversation>> hiddenByUser = new HashMap<String, Map<String, EMConversation>>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/** Every conversation of the logged-in user is already in memory. */
	public void loadAllConversations() {
	}

	public Map<String, EMConversation> getAllConversations() {
		String user = client.getCurrentUser();
		if (user == null) {
			return Collections.emptyMap();
		}
		return userMap(conversationsByUser, user);
	}

	public EMConversation getConversation(String id) {
		Map<String, EMConversation> conversations = getAllConversations();
		synchronized (conversations) {
			return conversations.get(id);
		}
	}

	public boolean deleteConversation(String id, boolean deleteMessages) {
		String user = client.getCurrentUser();
		if (user == null) {
			return false;
		}
		Map<String, EMConversation> conversations = userMap(conversationsByUser, user);
		EMConversation removed;
		synchronized (conversations) {
			removed = conversations.remove(id);
		}
		if (removed == null) {
			return false;
		}
		if (!deleteMessages) {
			Map<String, EMConversation> hidden = userMap(hiddenByUser, user);
			synchronized (hidden) {
				hidden.put(id, removed);
			}
		}
		return true;
	}

	/**
	 * Stores the message locally and calls onSuccess on the calling thread, unlike the Hyphenate
	 * SDK, which sends it to its server and reports the status later.
	 */
	public void sendMessage(EMMessage message) {
		EMCallBack callback = message.getMessageStatusCallback();
		if (!client.isLoggedInBefore()) {
			if (callback != null) {
				callback.onError(EMError.USER_NOT_LOGIN, "User is not logged in");
			}
			return;
		}
		if (message.getFrom() == null) {
			message.setFrom(client.getCurrentUser());
		}
		append(message);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Delivers a message that arrives for the logged-in user and tells the listeners. */
	public void receiveMessage(EMMessage message) {
		if (!client.isLoggedInBefore()) {
			return;
		}
		List<EMMessage> messages = new ArrayList<EMMessage>();
		messages.add(message);
		if (message.getType() == EMMessage.Type.CMD) {
			message.setUnread(false);
			append(message);
			for (EMMessageListener listener : listeners) {
				listener.onCmdMessageReceived(messages);
			}
		} else {
			append(message);
			for (EMMessageListener listener : listeners) {
				listener.onMessageReceived(messages);
			}
		}
	}

	void append(EMMessage message) {
		String user = client.getCurrentUser();
		String id = message.conversationId();
		Map<String, EMConversation> conversations = userMap(conversationsByUser, user);
		EMConversation conversation;
		synchronized (conversations) {
			conversation = conversations.get(id);
			if (conversation == null) {
				Map<String, EMConversation> hidden = userMap(hiddenByUser, user);
				synchronized (hidden) {
					conversation = hidden.remove(id);
				}
				if (conversation == null) {
					conversation = new EMConversation(id, EMConversation.typeOf(message.getChatType()));
				}
				conversations.put(id, conversation);
			}
		}
		conversation.appendMessage(message);
	}

	private synchronized Map<String, EMConversation> userMap(Map<String, Map<String, EMConversation>> byUser, String user) {
		Map<String, EMConversation> map = byUser.get(user);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			byUser.put(user, map);
		}
		return map;
	}
}

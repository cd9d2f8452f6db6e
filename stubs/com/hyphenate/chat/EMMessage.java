// Stand-in for the Hyphenate (Easemob) IM SDK class com.hyphenate.chat.EMMessage (kept in memory by EMChatManager).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMMessage {
	/**
	 * This stub has only text and command messages; the SDK's Type also has image, video,
	 * location, voice and file.
	 */
	public enum Type {
		TXT, CMD
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private final Type type;
	private final Direct direct;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private EMMessageBody body;
	/**
	 * Fixed at construction from the local clock; the SDK also offers setMsgTime, which this stub
	 * lacks.
	 */
	private final long msgTime = System.currentTimeMillis();
	private boolean unread;
	private EMCallBack callback;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMClient.getInstance().getCurrentUser();
		return message;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMClient.getInstance().getCurrentUser();
		message.unread = true;
		return message;
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = createSendMessage(Type.TXT);
		message.addBody(new EMTextMessageBody(content));
		message.setTo(username);
		return message;
	}

	public Type getType() {
		return type;
	}

	public Direct direct() {
		return direct;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public void addBody(EMMessageBody body) {
		this.body = body;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setMessageStatusCallback(EMCallBack callback) {
		this.callback = callback;
	}

	EMCallBack getMessageStatusCallback() {
		return callback;
	}

	/** A one-to-one message belongs to the other party; a group or room message to its group. */
	public String conversationId() {
		if (chatType == ChatType.Chat && direct == Direct.RECEIVE) {
			return from;
		}
		return to;
	}
}

/*
 * Builds a message list and an input bar for the conversation given in the arguments, and keeps
 * the list in step with the IM client. refresh reloads all text messages and marks them read; it
 * runs on resume, after every send, and when an incoming message belongs to this conversation. The
 * message listener is registered only between onResume and onPause. Group chats also get a button
 * that posts a LeidaEventBean on the EventBus. Sender names come from the local user store, and a
 * UserEventBean is posted for a sender that is not found there.
 */
package com.store.app.hyphenate;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.HyUserDao;
import com.hyphenate.easeui.model.LeidaEventBean;
import com.hyphenate.easeui.model.UserEventBean;
import com.hyphenate.easeui.model.recordBean_hy;

import de.greenrobot.event.EventBus;

/**
 * The chat with one user (chatType 1), a group (2) or a live room (3): the text messages of the
 * conversation "userId" and an input bar that sends text.
 */
public class EaseChatFragment extends Fragment {

	protected String toChatUsername;
	protected int chatType;
	private ListView messageList;
	private EditText input;
	private ArrayAdapter<EMMessage> adapter;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private DBHelper_hy dbHelper;
	private final recordBean_hy recordBean = new recordBean_hy();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The arguments must be present and carry "userId"; chatType falls back to 1, a one-to-one
		// chat, when it is missing.
		toChatUsername = args.getString("userId");
		chatType = args.getInt("chatType", 1);
		dbHelper = new DBHelper_hy(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		messageList = new ListView(context);
		messageList.setDivider(null);
		adapter = new ArrayAdapter<EMMessage>(context, 0, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is a plain TextView, reused when the list passes one back.
				TextView row = convertView == null ? new TextView(getContext()) : (TextView) convertView;
				EMMessage message = getItem(position);
				boolean mine = message.direct() == EMMessage.Direct.SEND;
				row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
				row.setPadding(20, 10, 20, 10);
				// The cast holds because refresh only puts messages with text bodies into
				// messages.
				String text = ((EMTextMessageBody) message.getBody()).getMessage();
				// Own messages show bare text on the right; other messages show the sender's name
				// and the text on the left.
				row.setText(mine ? text : senderName(message.getFrom()) + ": " + text);
				return row;
			}
		};
		messageList.setAdapter(adapter);
		root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(Color.WHITE);
		if (chatType == 2) {
			Button radar = new Button(context);
			radar.setText("雷达");
			radar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new LeidaEventBean(1));
				}
			});
			bar.addView(radar);
		}
		input = new EditText(context);
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Blank or whitespace-only input is not sent and stays in the field; other text is
				// sent untrimmed.
				if (!TextUtils.isEmpty(text.trim())) {
					sendTextMessage(text);
					input.setText("");
				}
			}
		});
		bar.addView(send);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering before refresh means that a message arriving during the reload still causes
		// another refresh.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	}

	protected void sendTextMessage(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		// Type 1, or any value other than 2 and 3, keeps the library's default single chat.
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		EMClient.getInstance().chatManager().sendMessage(message);
		// Reloads at once, so the message just handed to the client shows without waiting for a
		// callback.
		refresh();
	}

	/** Reloads the text messages of the conversation and marks them read. */
	public void refresh() {
		// Can be called before onCreateView has built the adapter, and then does nothing.
		if (adapter == null) {
			return;
		}
		messages.clear();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
		if (conversation != null) {
			conversation.markAllMessagesAsRead();
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getBody() instanceof EMTextMessageBody) {
					messages.add(message);
				}
			}
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is last in the list.
		messageList.setSelection(messages.size() - 1);
	}

	/** Hides the keyboard; the activity closes itself. */
	public void onBackPressed() {
		// Only hides the soft keyboard; it neither finishes the activity nor pops the fragment.
		Activity activity = getActivity();
		if (activity != null && input != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
	}

	private String senderName(String from) {
		// Looks the sender up in the local store through recordBean and dbHelper.
		HyUserDao user = recordBean.findMember_other(dbHelper, from);
		if (user == null) {
			// For an unknown sender, posts a UserEventBean with the id and 0 and shows the raw id
			// instead of a name.
			EventBus.getDefault().post(new UserEventBean(from, 0));
			return from;
		}
		// An empty nickname also falls back to the raw id.
		return TextUtils.isEmpty(user.getNickname()) ? from : user.getNickname();
	}

	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> list) {
			for (EMMessage message : list) {
				// One matching message is enough, so the loop returns after the first match; the
				// reload is posted to the UI thread because it touches the adapter and the list.
				if (toChatUsername.equals(message.conversationId())) {
					Activity activity = getActivity();
					// getActivity() is null once the fragment is detached, and the update is then
					// dropped.
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refresh();
							}
						});
					}
					return;
				}
			}
		}

		// The remaining callbacks are left empty, so only received messages cause a refresh.
		@Override
		public void onCmdMessageReceived(List<EMMessage> list) {
		}

		@Override
		public void onMessageRead(List<EMMessage> list) {
		}

		@Override
		public void onMessageDelivered(List<EMMessage> list) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};
}

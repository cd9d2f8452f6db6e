package com.hyphenate.easeui.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.HyUserDao;
import com.hyphenate.easeui.model.UserEventBean;
import com.hyphenate.easeui.model.recordBean_hy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.app.R;

import de.greenrobot.event.EventBus;

/**
 * The message list: three fixed rows (system messages, customer service, my groups) followed by
 * the conversations. getItem(i) is the i-th conversation, so row p holds conversation p - 3.
 */
public class EaseConversationList extends ListView {

	private static final String[] FIXED_ROWS = { "系统消息", "官方客服", "我的群组" };

	private List<EMConversation> conversations;
	private final ConversationAdapter adapter = new ConversationAdapter();
	private DBHelper_hy dbHelper;
	private final recordBean_hy recordBean = new recordBean_hy();

	public EaseConversationList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(List<EMConversation> conversationList) {
		conversations = conversationList;
		dbHelper = new DBHelper_hy(getContext());
		setAdapter(adapter);
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public EMConversation getItem(int position) {
		if (conversations == null || position < 0 || position >= conversations.size()) {
			return null;
		}
		return conversations.get(position);
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FIXED_ROWS.length + (conversations == null ? 0 : conversations.size());
		}

		@Override
		public Object getItem(int position) {
			return position < FIXED_ROWS.length ? FIXED_ROWS[position] : conversations.get(position - FIXED_ROWS.length);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder holder = convertView == null ? new RowHolder(getContext()) : (RowHolder) convertView.getTag();
			if (position < FIXED_ROWS.length) {
				holder.name.setText(FIXED_ROWS[position]);
				holder.avatar.setImageResource(position == 1 ? R.drawable.pic_guanfangkefu : R.drawable.ease_default_avatar);
				holder.message.setText("");
				holder.time.setText("");
				holder.unread.setVisibility(View.GONE);
				return holder.row;
			}
			EMConversation conversation = conversations.get(position - FIXED_ROWS.length);
			String id = conversation.conversationId();
			HyUserDao user = recordBean.findMember_other(dbHelper, id);
			String name = user == null ? null : user.getNickname();
			holder.name.setText(TextUtils.isEmpty(name) ? id : name);
			holder.avatar.setImageResource(R.drawable.ease_default_avatar);
			if (user != null && !TextUtils.isEmpty(user.getFaceimg()) && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(user.getFaceimg(), holder.avatar);
			}
			if (user == null && !conversation.isGroup()) {
				EventBus.getDefault().post(new UserEventBean(id, 0));
			}
			EMMessage last = conversation.getLastMessage();
			if (last != null) {
				holder.message.setText(last.getBody() instanceof EMTextMessageBody
						? ((EMTextMessageBody) last.getBody()).getMessage() : "");
				holder.time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last.getMsgTime())));
			} else {
				holder.message.setText("");
				holder.time.setText("");
			}
			int unread = conversation.getUnreadMsgCount();
			holder.unread.setText(String.valueOf(unread));
			holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			return holder.row;
		}
	}

	private static class RowHolder {
		final LinearLayout row;
		final CircleImageView avatar;
		final TextView name;
		final TextView message;
		final TextView time;
		final TextView unread;

		RowHolder(Context context) {
			int pad = dp(context, 10);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			avatar = new CircleImageView(context);
			row.addView(avatar, new LinearLayout.LayoutParams(dp(context, 45), dp(context, 45)));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(pad, 0, pad, 0);
			name = new TextView(context);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			name.setTypeface(Typeface.DEFAULT_BOLD);
			name.setSingleLine(true);
			message = new TextView(context);
			message.setTextColor(Color.GRAY);
			message.setSingleLine(true);
			message.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(name);
			texts.addView(message);
			row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			LinearLayout side = new LinearLayout(context);
			side.setOrientation(LinearLayout.VERTICAL);
			side.setGravity(Gravity.RIGHT);
			time = new TextView(context);
			time.setTextColor(Color.GRAY);
			time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			unread = new TextView(context);
			unread.setTextColor(Color.WHITE);
			unread.setBackgroundColor(Color.RED);
			unread.setGravity(Gravity.CENTER);
			unread.setPadding(pad / 2, 0, pad / 2, 0);
			side.addView(time);
			side.addView(unread);
			row.addView(side);
			row.setTag(this);
		}

		private static int dp(Context context, int dp) {
			return (int) (dp * context.getResources().getDisplayMetrics().density);
		}
	}
}

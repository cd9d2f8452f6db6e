/*
 * Feeds a list view with plain text messages, one TextView row each, and recycles rows through a
 * holder stored in the view tag. Long-pressing a row copies its trimmed text to the system
 * clipboard and shows a confirmation toast. The adapter keeps the caller's list reference, so
 * edits to that list appear once the host notifies the adapter.
 */
package com.store.app.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	public class MessageViewHolder {
		public TextView messageView;
	}

	private Context context;

	private List<String> messages=new ArrayList<String>();

	private int selectedIndex = -1;

	public MessageAdapter(Context context,List<String> data) {
		this.context = context;
		this.messages=data;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the message string, so callers who
		// need the text must read it from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder messageViewHolder;

		if (convertView == null) {
			messageViewHolder = new MessageViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_list, null);

			messageViewHolder.messageView = (TextView) convertView.findViewById(R.id.listmessage);




			convertView.setTag(messageViewHolder);
		} else {
			messageViewHolder = (MessageViewHolder) convertView.getTag();
		}
		String s= messageViewHolder.messageView.getText().toString();
		// The listener is set again on every bind, but it reads the text from the clicked view
		// when it fires, so a recycled row copies whatever it shows at that moment; returning
		// false leaves the long press unconsumed for other handlers.
		messageViewHolder.messageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				TextView tv=(TextView)v ;
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); //获取系统剪贴板
				String stv= tv.getText().toString();
				clipboard.setText(stv.trim());// 复制到剪贴板
				ToastUtils.showToast(context, "复制文本成功");
				return false;
			}
		});
		messageViewHolder.messageView.setText(messages.get(position));

		return convertView;
	}

}

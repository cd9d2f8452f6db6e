/*
 * Feeds the group member grid in ChatActivity's popup. It shows one cell per UserUrlBean, with the
 * nickname and a round avatar loaded by Universal Image Loader, followed by an add tile and a
 * remove tile. The list is held by reference, so the caller can change it in place and call
 * notifyDataSetChanged, or replace it with setUsers. Cells are recycled through a ViewHolder tag
 * and reset before each bind.
 */
package com.store.app.imlife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.imlife.bean.UserUrlBean;

import java.util.List;

/** 群组成员信息
 */
public class UserListAdapter extends BaseAdapter {
	/**
	 * Shared options: in-memory caching, the default avatar while loading, on failure and as the
	 * stub, exact scaling, and RGB_565 bitmaps.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).showImageOnLoading(R.drawable.ease_default_avatar)
			.showImageOnFail(R.drawable.ease_default_avatar).showStubImage(R.drawable.ease_default_avatar)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private Context context;


	private List<UserUrlBean> users;

	public UserListAdapter(List<UserUrlBean> users ,Context context) {
		this.context = context;
		this.users = users;
	}

	public void setUsers(List<UserUrlBean> users) {
		this.users = users;
	}

	/** 成员之后多出“添加”和“删除”两项 */
	@Override
	public int getCount() {
		// With 3 members this returns 5: positions 0 to 2 are members, 3 is add and 4 is remove.
		// An empty list still shows the two tiles.
		return users.size()+2;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user, null);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.item_tv);
			holder.headView = (CircleImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view may still carry another cell's pending load, image, background or text.
		// Clearing them first keeps, for example, a member's avatar from showing on the add tile.
		ImageLoader.getInstance().cancelDisplayTask(holder.headView);
		holder.headView.setImageDrawable(null);
		holder.headView.setBackgroundResource(0);
		holder.nicknameView.setText("");
		if (position < users.size()) {
			UserUrlBean userBean = users.get(position);
			holder.nicknameView.setText(users.get(position).getNickname());
			String headUrl = userBean.getHead_pic_path();
			// An empty path becomes the string "null", so displayImage always gets a URI.
			// displayOptions shows the default avatar while loading and on failure.
			if (TextUtils.isEmpty(headUrl)) {
				headUrl = "null";
			}
			ImageLoader.getInstance().displayImage(headUrl, holder.headView, displayOptions);


		}else if (position == users.size()) {
			// The tiles use the view background rather than the image, and their nickname stays
			// empty.
			holder.headView.setBackgroundResource(R.drawable.chat_group_add);
		}else if (position == (users.size() +1 )) {
			holder.headView.setBackgroundResource(R.drawable.chat_group_min);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nicknameView;
		CircleImageView headView;
	}
}

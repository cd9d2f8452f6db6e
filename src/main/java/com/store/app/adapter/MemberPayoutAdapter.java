/*
 * Binds a list of MembersDTBean rows to item_member_payout views, showing each member's mobile
 * number and nick name with a selection mark. The mark is a TextView whose background is one of
 * two drawables, picked by the member's isChoose() flag. Because the adapter works on the shared
 * list, a change to that flag shows on the next bind. Row views are recycled through a holder kept
 * in the view tag.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.MembersDTBean;

import java.util.ArrayList;
import java.util.List;

public class MemberPayoutAdapter extends BaseAdapter {
	private Context context;

	private List<MembersDTBean> members = new ArrayList<MembersDTBean>();
	

	public MemberPayoutAdapter(List<MembersDTBean> members,Context context) {
		this.context = context;
		
		// Keeps the caller's list reference rather than a copy, so the count and the rows follow
		// later changes to that list.
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberPayoutViewHolder holder = null;
		if (convertView == null) {
			holder = new MemberPayoutViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_member_payout, null);
			
			holder.account = (TextView) convertView.findViewById(R.id.tv_acount);
			holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.checkBox = (TextView) convertView.findViewById(R.id.cb);
			

			convertView.setTag(holder);
		} else {
			holder = (MemberPayoutViewHolder) convertView.getTag();
		}
		
		holder.account.setText(members.get(position).mobile);
		holder.nickName.setText(members.get(position).nick_name);
		
		
		// Choice state is drawn only through the background drawable, since the mark view has no
		// checked state of its own; both branches set it, so a recycled row never keeps the old
		// mark.
		if (members.get(position).isChoose()) {
			holder.checkBox.setBackgroundResource(R.drawable.pic_blue);
		} else {
			holder.checkBox.setBackgroundResource(R.drawable.not_selected);
		}
		return convertView;
		
		
		
	}

	class MemberPayoutViewHolder {

		private TextView account;
		
		private TextView nickName;
		
		private TextView checkBox;
		
		
	}

}

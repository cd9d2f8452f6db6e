/*
 * Binds one-yuan-buy detail entries to list rows, recycling rows through a holder kept in the view
 * tag. Each row shows the creation time split over two lines and the participant's mobile with an
 * optional nickname. It also shows a state tag whose text and colors depend on whether the entry
 * is exchanged, win or something else.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.OneYuanBuyDetailsBean;

import java.util.List;

public class OneYuanBuyDetailsAdapter extends BaseAdapter {
	class OneYuanBuyDetailsViewHolder {
		private TextView timeView;
		private TextView nameView;
		private TextView stateView;

		private LinearLayout rightLayout;
	}

	private long timestamp = 0;
	private Context context;
	private List<OneYuanBuyDetailsBean> details;
	private String sourceId;
	private String label;

	public OneYuanBuyDetailsAdapter(List<OneYuanBuyDetailsBean> data, Context context,String sourceId) {
		this.details = data;
		this.context = context;
		this.sourceId=sourceId;
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OneYuanBuyDetailsViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new OneYuanBuyDetailsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_oneyuanbuy_details, null);

			viewHolder.timeView = (TextView) convertView.findViewById(R.id. oyb_item_details_time);
			viewHolder.nameView= (TextView) convertView.findViewById(R.id. oyb_item_details_name);
			viewHolder.stateView=(TextView) convertView.findViewById(R.id. tv_state);
			viewHolder.rightLayout=(LinearLayout) convertView.findViewById(R.id. layout_right);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (OneYuanBuyDetailsViewHolder) convertView.getTag();

		}
		viewHolder.rightLayout.setVisibility(View.VISIBLE);
		Log.v("dev", position + "：" + details.get(position).getNick_name());

		OneYuanBuyDetailsBean oneYuanBuyDetailsBean=details.get(position);

		String status=oneYuanBuyDetailsBean.getStatus();
		// created_date must be non-null and at least 11 characters long; the first 10 characters
		// go on the first line and everything from index 11 onward goes on the second, skipping
		// the character at index 10, so a 19-character value yields 10 plus 8 characters.
		String time=oneYuanBuyDetailsBean.getCreated_date().substring(0, 10) + "\n" + oneYuanBuyDetailsBean.getCreated_date().substring(11,oneYuanBuyDetailsBean.getCreated_date().length());

		if(!TextUtils.isEmpty(time)){
			viewHolder.timeView.setText(time);
		}
		// The state tag is made visible before the branch because the fallback branch hides it,
		// and a recycled row may come from such an entry.
		viewHolder.stateView.setVisibility(View.VISIBLE);
		// status must be non-null; exchanged and win both give the name the #fe6d34 color and
		// differ in the tag's text, border and text color, while any other status hides the tag
		// and gives the name the #666666 color.
		if(status.equals("exchanged")){ // 	已兑奖exchanged
			viewHolder.stateView.setText("已兑奖");
			viewHolder.stateView.setBackgroundResource(R.drawable.border_gray_empty_999999);
			viewHolder.nameView.setTextColor(Color.parseColor("#fe6d34"));
			viewHolder.stateView.setTextColor(Color.parseColor("#999999"));
		}else if(status.equals("win")){ //  	未兑奖
			viewHolder.stateView.setText("未兑奖");
			viewHolder.stateView.setBackgroundResource(R.drawable.border_gray_empty_f36d34);
			viewHolder.nameView.setTextColor(Color.parseColor("#fe6d34"));
			viewHolder.stateView.setTextColor(Color.parseColor("#fe6d34"));
		}else {

			viewHolder.stateView.setVisibility(View.GONE);
			viewHolder.nameView.setTextColor(Color.parseColor("#666666"));
		}
		// An empty nickname shows the mobile alone; otherwise the nickname is trimmed and appended
		// in parentheses, so mobile M with nickname " N " becomes "M (N)".
		if(TextUtils.isEmpty(oneYuanBuyDetailsBean.getNick_name())){
			viewHolder.nameView.setText(oneYuanBuyDetailsBean.getMobile());
		}else {
			viewHolder.nameView.setText(oneYuanBuyDetailsBean.getMobile()+" ("+oneYuanBuyDetailsBean.getNick_name().trim()+")");
		}

		// Size is given in scaled pixels, so it follows the user's font-size setting.
		viewHolder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		return convertView;
	}

}

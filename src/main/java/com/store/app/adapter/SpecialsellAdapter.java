/*
 * Feeds a ListView with exactly two rows inflated from item_specialsell. New rows get a
 * SpecialsellHolder with their child views as tag, but getView sets no text or visibility, so both
 * rows show the layout as inflated. getItem gives null for every position.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.app.R;

public class SpecialsellAdapter extends BaseAdapter {

	private Context context;

	public SpecialsellAdapter(Context context) {
		this.context = context;
	
	}


	@Override
	public int getCount() {
		// The count is fixed at two, independent of any data.
		return 2;
	}

	@Override
	public Object getItem(int position) {
        // No backing data, so every position gives null.
        return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view caches its child views in a holder stored as its tag; a recycled view already
		// carries one.
		if (convertView == null) {
			SpecialsellHolder holder = new SpecialsellHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_specialsell, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_task_title);
			holder.textText = (TextView) convertView.findViewById(R.id.item_task_txt);
			holder.moneyText = (TextView) convertView.findViewById(R.id.item_task_money);
			holder.moneyTypeText = (TextView) convertView.findViewById(R.id.item_task_money_tpe);
			holder.dateText = (TextView) convertView.findViewById(R.id.item_task_date);
			holder.noTitleLayout = (RelativeLayout) convertView.findViewById(R.id.item_task_title_no);
			holder.noTitleText = (TextView) convertView.findViewById(R.id.item_task_title_no_tv2);
			convertView.setTag(holder);
		} else {
			SpecialsellHolder holder = (SpecialsellHolder) convertView.getTag();
		}
	
		return convertView;
	}

	/**
	 * Child views of one row, cached as the row view's tag.
	 */
	public class SpecialsellHolder {
		public TextView titleText;
		public TextView textText;//内容
		public TextView moneyText;//金额
		public TextView dateText;//时间
		public TextView moneyTypeText;
		public RelativeLayout noTitleLayout;
		public TextView noTitleText;//如果为无标题显示这里
	}

}

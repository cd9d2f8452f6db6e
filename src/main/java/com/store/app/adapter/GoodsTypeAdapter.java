/*
 * Lists goods categories as text and highlights the one at the selected index with a red border
 * and the highlight colour. Every other row gets a transparent background and a weak text colour.
 * Index 0 is selected at first. setSelectedIndex only stores the new index, so the caller must
 * refresh the list afterwards for the change to show.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;

import java.util.List;

public class GoodsTypeAdapter extends BaseAdapter {

	private List<String> items;
	private Context context;

	private int selectedIndex = 0;

	public GoodsTypeAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * 设置选择项.
	 *
	 * @param selectedIndexs 选中项的位置
	 */
	public void setSelectedIndex(int selectedIndexs) {
		// Not range-checked: an index outside the list leaves every row unhighlighted.
		this.selectedIndex = selectedIndexs;
	}

	@Override
	public int getCount() {

		return this.items.size();
	}

	@Override
	public Object getItem(int position) {

		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		GoodsTypeViewHolder holder;
		if (convertView == null) {
			holder = new GoodsTypeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_constoredeta_goods_type, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_constoredata_goods_type);
			convertView.setTag(holder);
		} else {
			holder = (GoodsTypeViewHolder) convertView.getTag();
		}

		holder.nameText.setText(this.items.get(position));

		// Both branches set the background and the text colour, so a recycled view that was
		// highlighted is reset when it shows an unselected category.
		if (position == selectedIndex) {
			holder.nameText.setBackgroundResource(R.drawable.border_red_goods_type);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.home_top_color));
		} else {
			holder.nameText.setBackgroundResource(R.color.transparent);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.text_color_weak));
		}

		return convertView;
	}


	class GoodsTypeViewHolder {

		TextView nameText;
	}

}

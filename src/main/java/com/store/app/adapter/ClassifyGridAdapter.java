/*
 * Fills a grid with plain text labels, one cell per string in the supplied list. It uses the
 * view-holder pattern, so a recycled cell reuses its cached label instead of searching its layout
 * again.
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

public class ClassifyGridAdapter extends BaseAdapter {

	private List<String> items;
	private Context context;

	public ClassifyGridAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the label string itself at that position.
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ClassifyViewHolder holder;
		if (convertView == null) {
			holder = new ClassifyViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bookedclassifypop_grid, null);
			holder.labelText = (TextView) convertView.findViewById(R.id.tv_bookedclassifypop_grid);
			convertView.setTag(holder);
		} else {
			holder = (ClassifyViewHolder) convertView.getTag();
		}

		// Every bind overwrites the label, so a reused cell never shows the text of the cell it
		// last held.
		holder.labelText.setText(this.items.get(position));

		return convertView;
	}

	class ClassifyViewHolder {
		TextView labelText;
	}

}

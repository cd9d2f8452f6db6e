/*
 * Supplies text rows for a spinner from a list of strings, inflating a new item_spinner row on
 * each call and treating a null list as empty.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter{
	List<String> items = new ArrayList<String>();

	Context context;
	/**
	 * The raw List is stored unchecked; its elements must be strings, or reading them in getView
	 * fails with a ClassCastException.
	 */
	public SpinnerAdapter(Context context, List items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
		// items needs no null check here because getCount returns 0 for a null list, so no rows
		// are requested.
		if (convertView != null) {
			TextView tv = (TextView)convertView.findViewById(R.id.spinner_tv);
			tv.setText(items.get(position));
		}
		return convertView;
	}
}

/*
 * Displays each JSON object in a JSONArray of token records as a tokenrecordlist row showing the
 * amount, the tracked date and the detail. Rows are reused through a TokenRecordViewHolder kept in
 * the view tag. All three texts are cleared first, so a field that is empty or cannot be read
 * stays blank instead of showing a recycled row's value.
 */
package com.store.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this with its argument, and getCount calls length() on it, so the
	 * array passed in must not be null.
	 */
	private JSONArray records = new JSONArray();
	private int selectedPosition = -1;
	
	public TokenRecordAdapter(Context context, JSONArray records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TokenRecordViewHolder viewHolder = null;
		// Inflate and cache the three text views only when there is no recycled row to reuse.
		if (convertView == null) {
			viewHolder = new TokenRecordViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tokenrecordlist, null);
			viewHolder.amountView = (TextView) convertView.findViewById(R.id.amount);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.detailView = (TextView) convertView.findViewById(R.id.detail);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (TokenRecordViewHolder)convertView.getTag();
		}
		
		// Clearing happens before the try block, because a JSONException partway through skips the
		// remaining fields and they must not keep old values.
		viewHolder.amountView.setText("");
		viewHolder.timeView.setText("");
		viewHolder.detailView.setText("");
		try {
			// getString throws JSONException when the key is absent; the catch below then leaves
			// this field and the ones after it blank.
			String amount = ((JSONObject)records.get(position)).getString("amount");
			// An empty value leaves the view blank.
			if (!(TextUtils.isEmpty(amount))) {
				// Keeps only the integer part and prefixes non-negative values with +, so "12.50"
				// becomes +12 and "-3.0" becomes -3.
				amount = amount.split("\\.")[0];
				String pre = amount.contains("-") ? "" : "+";
				viewHolder.amountView.setText(pre + amount);
			}
			
			String timeString = ((JSONObject)records.get(position)).getString("tracked_date");
			if (!(TextUtils.isEmpty(timeString))) {
				viewHolder.timeView.setText(timeString);
			}
			
			String detail = ((JSONObject)records.get(position)).getString("detail");
			if (!(TextUtils.isEmpty(detail))) {
				viewHolder.detailView.setText(detail);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public class TokenRecordViewHolder {
		public TextView amountView;
		public TextView timeView;
		public TextView detailView;

	}
}

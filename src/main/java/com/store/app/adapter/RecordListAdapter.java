/*
 * Shows payment records from a JSONArray of objects, one row each, with received amount, time,
 * flow number, reduction, cashback, reward coins, deduction and payment method. Each field is read
 * by key from the record at the row's position. The payment_way_key is turned into a display name
 * through PayMethodNames. Row views are recycled through a holder kept in the view tag.
 */
package com.store.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.utils.camera.PayMethodNames;

import org.json.JSONArray;
import org.json.JSONException;

public class RecordListAdapter extends BaseAdapter {

	private Context context;

	private JSONArray records = new JSONArray();

	public RecordListAdapter(Context context, JSONArray records) {
		this.context = context;
		// Keeps the array as given, so getCount follows its current length.
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON record at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder = null;

		if (convertView == null) {
			holder = new RecordViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.record_list, null);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.oddNumbers = (TextView) convertView
					.findViewById(R.id.odd_numbers);
			holder.favorable = (TextView) convertView
					.findViewById(R.id.favorable);
			holder.rebateCash = (TextView) convertView
					.findViewById(R.id.tayohya);
			holder.paymentWay = (TextView) convertView
					.findViewById(R.id.way);
			holder.rewardGold = (TextView) convertView
					.findViewById(R.id.song_bi);
			holder.discount = (TextView) convertView
					.findViewById(R.id.deduction);

			convertView.setTag(holder);
		} else {
			holder = (RecordViewHolder) convertView.getTag();
		}

		// Fields are filled in order. A missing key throws JSONException at that field, and the
		// exception is only printed, so the fields after it keep whatever text they had before.
		try {

			holder.money.setText("实收: " + records.getJSONObject(position)
					.getString("pay_amount"));
			holder.time.setText("时间: " + records.getJSONObject(position)
					.getString("created_date"));
			holder.oddNumbers.setText("单号: " + records.getJSONObject(position)
					.getString("flow_no"));

			holder.favorable.setText("减免: " + records.getJSONObject(position)
					.getString("reduce_amount"));

			holder.rebateCash.setText("返现: " + records.getJSONObject(position)
					.getString("rebate_cash"));

			holder.rewardGold.setText("送币: " + records.getJSONObject(position)
					.getString("reward_gold"));

			holder.discount.setText("抵扣: " + records.getJSONObject(position)
					.getString("discount_amount"));

			// The stored payment key is passed to PayMethodNames for its display name instead of
			// being shown raw.
			holder.paymentWay.setText("支付: "+ PayMethodNames.getPayMethodName(records.getJSONObject(position)
					.getString("payment_way_key")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;

	}

	public class RecordViewHolder {

		public TextView money;
		public TextView time;
		public TextView oddNumbers;
		public TextView favorable;
		public TextView rebateCash;
		public TextView paymentWay;
		public TextView rewardGold;
		public TextView discount;

	}
}

/*
 * Renders balance-log entries as rows showing an amount, a date and a detail text, taken from the
 * list passed to the constructor. A row view is inflated only when the list view offers none to
 * reuse. Its three text views are cached in a holder stored as the view's tag, so later binds skip
 * the lookups.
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
import com.store.app.bean.MoneyLogBean;

import java.util.List;

public class BalanceLogAdapter extends BaseAdapter {

	public class BalanceViewHolder {

		public TextView timeText;
		public TextView amountText;
		public TextView detailText;
	}

	/**
	 * Held by reference, so entries the caller adds show up once the list view is refreshed.
	 */
	private List<MoneyLogBean> balances;
	private Context context;

	public BalanceLogAdapter(Context context, List<MoneyLogBean> balances) {
		this.context = context;
		this.balances = balances;
	}

	@Override
	public int getCount() {
		return this.balances.size();
	}

	@Override
	public Object getItem(int position) {
		return balances.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		BalanceViewHolder holder;
		// Only a fresh row needs inflating and view lookups; a recycled row already carries its
		// holder in the tag.
		if (convertView == null) {
			holder = new BalanceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.balance_list, null);
			holder.amountText = (TextView) convertView.findViewById(R.id.amount);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.detailText= (TextView) convertView.findViewById(R.id.detail);
			convertView.setTag(holder);
		} else {
			holder = (BalanceViewHolder) convertView.getTag();
		}
		MoneyLogBean bean = balances.get(position);
		String amount = bean.getAmount();
		// A null or empty amount skips the update for this field.
		if (!TextUtils.isEmpty(amount)) {
			// Amounts without a minus sign get a leading plus, so "12.50" shows as "+12.50" while
			// "-3.00" stays as it is.
			String pre = amount.contains("-") ? "" : "+";
			holder.amountText.setText(pre + amount);
		}
		String date = bean.getTracked_date();
		if (!TextUtils.isEmpty(date)) {
			holder.timeText.setText(date);
		}

		String detail = bean.getDetail();

		if(!TextUtils.isEmpty(detail)){

			holder.detailText.setText(detail);
		}
		return convertView;
	}

}

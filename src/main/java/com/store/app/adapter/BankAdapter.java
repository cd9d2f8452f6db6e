/*
 * Shows one row per bank, filling only the bank-name label from the list given at construction.
 * Row views are reused through a holder kept in the view's tag, and each item id is simply its
 * position.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.BankInfo;

import java.util.List;

public class BankAdapter extends BaseAdapter {

	private List<BankInfo> banks;
	private Context context;

	public BankAdapter(Context context, List<BankInfo> banks) {
		this.context = context;
		this.banks = banks;
	}

	@Override
	public int getCount() {
		return this.banks.size();
	}

	@Override
	public Object getItem(int position) {
		return this.banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BankViewHolder holder;
		// Inflate and find the name label only for a fresh row; recycled rows take the holder from
		// their tag.
		if (convertView == null) {
			holder = new BankViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank, null);
			holder.bankNameText = (TextView) convertView.findViewById(R.id.tv_bankname);
			convertView.setTag(holder);
		} else {
			holder = (BankViewHolder) convertView.getTag();
		}

		holder.bankNameText.setText(this.banks.get(position).getBank_name());
		holder.bankNameText.setText(this.banks.get(position).getBank_name());

		return convertView;
	}

	/**
	 * Caches the row's name label so rebinding a recycled row needs no findViewById.
	 */
	class BankViewHolder {
		TextView bankNameText;
	}

}

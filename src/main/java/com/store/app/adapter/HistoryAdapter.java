/*
 * Displays history entries as rows of a remark and a tracked date, read directly from the beans in
 * the supplied list. Row views are recycled through a holder stored in the view's tag. Each bind
 * overwrites both texts, so a reused row shows only the current entry.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.HistoryBean;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	public class HistoryViewHolder {
		public TextView descText;
		public TextView dateText;
	}

	private List<HistoryBean> historyList;
	private Context context;

	public HistoryAdapter(List<HistoryBean> historyList, Context context) {
		this.historyList = historyList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Read before the view is prepared, so an out-of-range position throws here, before any
		// inflation.
		HistoryBean bean = historyList.get(position);

		HistoryViewHolder holder;

		// Inflation and lookups happen only for a fresh row; a recycled row's tag already holds
		// its holder.
		if (convertView == null) {
			holder = new HistoryViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history, null);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(holder);
		} else {

			holder = (HistoryViewHolder) convertView.getTag();
		}

		holder.descText.setText(bean.getRemark());
		holder.dateText.setText(bean.getTracked_date());

		return convertView;
	}

}

/*
 * Renders the goods of one searched order as rows of title and quantity; SearchOrderAdapter builds
 * one for each order row from the parsed goods list and puts it in a nested ListView.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.SearchSubBean;

import java.util.List;

public class SearchSubAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<SearchSubBean> items;

	public SearchSubAdapter(Context context, List<SearchSubBean> items) {
		super();
		this.context = context;
		// Holds the caller's list, so the count and rows follow changes to it.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SearchSubViewHolder holder = null;
		if (convertView == null) {
			holder = new SearchSubViewHolder();
			// Rows are inflated once and reused through the holder in the view tag; later binds
			// only reset the two texts.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_order_sub, null);
			
			holder.goodsTitle = (TextView) convertView.findViewById(R.id.goods_title);
			holder.qty = (TextView) convertView.findViewById(R.id.qty);
			
			convertView.setTag(holder);
		} else {
			holder = (SearchSubViewHolder) convertView.getTag();
		}
		
		holder.goodsTitle.setText(items.get(position).getGoods_title());
		// Quantity is prefixed with "x", e.g. "x2".
		holder.qty.setText("x" + items.get(position).getQty());
		return convertView;
	}

	class SearchSubViewHolder{
		
		TextView goodsTitle;
		
		TextView qty;
		
	}
	
}

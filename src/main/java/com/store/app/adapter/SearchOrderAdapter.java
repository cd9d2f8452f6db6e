/*
 * Shows order search results: number, type, item count, date, buyer, phone and pickup code, plus
 * the order's goods in a nested ListView. Each order carries its goods as a JSON array string.
 * getView parses that string on every bind, turns each object into a SearchSubBean with Gson, and
 * hands the list to a new SearchSubAdapter. CommonUtils.setListViewHeight is called after that
 * adapter is set.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.R;
import com.store.app.bean.SearchOrderBean;
import com.store.app.bean.SearchSubBean;
import com.store.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchOrderAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<SearchOrderBean> orders;

	public SearchOrderAdapter(Context context, List<SearchOrderBean> orders) {
		super();
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SearchOrderBean bean = orders.get(position);
		
		SearchOrderViewHolder holder = null;
		if (convertView == null) {
			holder = new SearchOrderViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_order, null);
			holder.orderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
			holder.orderType = (TextView) convertView.findViewById(R.id.tv_order_type);
			holder.goodsList = (ListView) convertView.findViewById(R.id.lv_goods);
		    holder.goodsCount = (TextView) convertView.findViewById(R.id.tv_goods_count);
		    holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
		    holder.buyerName = (TextView) convertView.findViewById(R.id.tv_buyzer_name);
		    holder.buyerPhone = (TextView) convertView.findViewById(R.id.tv_buyzer_phone);
		    holder.loadedCode = (TextView) convertView.findViewById(R.id.tv_code);

		    convertView.setTag(holder);
		} else {
			holder = (SearchOrderViewHolder) convertView.getTag();
		}
		
		holder.orderNumber.setText(bean.getOrder_no());
		holder.orderType.setText(bean.getType());
		// Item count reads as "共N件商品" (N items in total), e.g. "共3件商品".
		holder.goodsCount.setText("共" + bean.getItem_num() + "件商品");
		holder.createTime.setText(bean.getOrder_date());
		holder.buyerName.setText(bean.getContact_person());
		holder.buyerPhone.setText(bean.getContact_tel());
		holder.loadedCode.setText(bean.getLoaded_code());

		// A new list is built on each bind, so a recycled row never shows another order's goods.
		List<SearchSubBean> items = new ArrayList<SearchSubBean>();
		
		String goodsList = bean.getGoods_list();

		// Parsing stops at the first failure, whose exception is only printed. Goods parsed before
		// it are still shown, and an unparsable string leaves the list empty.
		try {

			JSONArray arry = new JSONArray(goodsList);
			
			Gson gson = new Gson();
			for (int i = 0; i < arry.length(); i++) {
				JSONObject json = arry.getJSONObject(i);
				
				// Each object is turned back into text and passed through Gson, which matches
				// SearchSubBean fields to the JSON keys by name.
				SearchSubBean subBean = gson.fromJson(json.toString(), SearchSubBean.class);
			    
				items.add(subBean);
			}
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}

		SearchSubAdapter searchSubAdapter = new SearchSubAdapter(context, items);
		holder.goodsList.setAdapter(searchSubAdapter);

		// Sized after setAdapter so the height reflects this order's goods.
		CommonUtils.setListViewHeight(holder.goodsList);
		
		return convertView;
	}

	
	class SearchOrderViewHolder{
		
		TextView orderNumber;
		
		TextView orderType;
		
		ListView goodsList;
		
		TextView goodsCount;
		
		TextView createTime;
		
		TextView buyerName;
		
		TextView buyerPhone;

		TextView loadedCode;
		
		
	}
	
}

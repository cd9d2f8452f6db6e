/*
 * Renders receipt lines for a list of goods: a name, a price passed through
 * NumberUtils.formatDecimal and a quantity prefixed with "x". Row views are recycled through a
 * holder kept in the view's tag. The adapter's holder field refers to the holder used by the most
 * recent getView call.
 */
package com.store.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.GoodsListBean;
import com.store.app.utils.NumberUtils;

import java.util.List;

public class ReceiptGoodsAdapter extends BaseAdapter {

	private Context context;

	private List<GoodsListBean> goodsList;

	/**
	 * Overwritten on every getView call, so it only ever refers to the row bound last.
	 */
	ReceiptViewHolder holder = null;

	public ReceiptGoodsAdapter(Context context, List<GoodsListBean> goodsList) {

		this.context = context;
		this.goodsList = goodsList;

	}

	@Override
	public int getCount() {

		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//获取有状态的View,如果有状态,不需要修改状态,直接修改数据传递的值即可.复用性较好
		if (convertView == null) {

			holder = new ReceiptViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_xiaopiao, null);

			holder.countText = (TextView) convertView.findViewById(R.id.item_xiaopiao_num);//数量

			holder.priceText = (TextView) convertView.findViewById(R.id.item_xiaopiao_money);//价格

			holder.nameText = (TextView) convertView.findViewById(R.id.item_xiaopiao_name);//商品名称

			convertView.setTag(holder);

		} else {

			holder = (ReceiptViewHolder) convertView.getTag();


		}

		// Goods with a null or empty name fall back to the fixed label "自定义", so every line shows
		// some name.
		if (true != TextUtils.isEmpty(goodsList.get(position).getGoodsName())) {


			holder.nameText.setText(goodsList.get(position).getGoodsName());
		} else {

			holder.nameText.setText("自定义");

		}
		holder.priceText.setText(NumberUtils.formatDecimal(goodsList.get(position).getPrice()));
		// A count of 2 shows as "x2".
		holder.countText.setText("x" + goodsList.get(position).getCount());

		return convertView;


	}

	/**
	 * Caches the three labels of a receipt line so a recycled row needs no lookups.
	 */
	class ReceiptViewHolder {
		private TextView nameText;//名字
		private TextView priceText;//价格
		private TextView countText;//数量

	}

}

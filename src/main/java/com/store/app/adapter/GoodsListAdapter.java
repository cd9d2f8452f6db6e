/*
 * Shows managed goods as rows of item_goods, reusing recycled rows through GoodsListViewHolder.
 * Each column gets its bean value, or a dash when that value is empty. Take care which bean field
 * feeds which holder view: specText shows the sale unit, vendorText the stock quantity and
 * categoryText the market price.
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
import com.store.app.bean.GoodsListNewBean;

import java.util.List;

/**
 * 商品管理适配器
 */
public class GoodsListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Used by reference, so edits the caller makes to this list appear after notifyDataSetChanged.
	 */
	private List<GoodsListNewBean> goods;

	public GoodsListAdapter(List<GoodsListNewBean> goods, Context context) {
		this.goods = goods;
		this.context = context;

	}

	@Override
	public int getCount() {

		return goods.size();
	}

	@Override
	public Object getItem(int position) {

		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodsListViewHolder viewHolder = null;
		// A null convertView means a new row is inflated and its views are cached in the holder
		// tag; a recycled row reuses that holder.
		if (convertView == null) {
			viewHolder = new GoodsListViewHolder();

			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_goods, null);

			viewHolder.barcodeText = (TextView) convertView
					.findViewById(R.id.tv_barcode);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.specText = (TextView) convertView
					.findViewById(R.id.tv_spec);
			viewHolder.vendorText = (TextView) convertView
					.findViewById(R.id.tv_vender);
			viewHolder.categoryText = (TextView) convertView
					.findViewById(R.id.tv_category);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GoodsListViewHolder) convertView.getTag();
		}
		/*
		 * 条形码
		 */
		if (!TextUtils.isEmpty(goods.get(position)
				.getBarcode())) {
			// An empty or null barcode shows as a dash, so the column never goes blank.
			viewHolder.barcodeText.setText(goods.get(position)
					.getBarcode());
		} else {
			viewHolder.barcodeText.setText("-");
		}

		/*
		 * 条形码
		 */
		if (!TextUtils.isEmpty(goods.get(position)
				.getBarcode())) {
			viewHolder.barcodeText.setText(goods.get(position)
					.getBarcode());
		} else {
			viewHolder.barcodeText.setText("-");
		}

		/*
		 * 名称
		 */
		if (!TextUtils.isEmpty(goods.get(position)
				.getGoods_name())) {
			viewHolder.nameText.setText(goods.get(position).getGoods_name());
		} else {
			viewHolder.nameText.setText("-");
		}

		/*
		 * 销售单位
		 */
		if (!TextUtils.isEmpty(goods.get(position).getSale_unit())) {
			// The sale unit goes into the view held as specText.
			viewHolder.specText.setText(goods.get(position).getSale_unit());
		} else {
			viewHolder.specText.setText("-");
		}

		/*
		 * 库存数量
		 */
		if (!TextUtils.isEmpty(goods.get(position)
				.getSale_qty())) {
			// The stock quantity is a String and goes into vendorText exactly as given.
			viewHolder.vendorText.setText(goods.get(position)
					.getSale_qty());
		} else {
			viewHolder.vendorText.setText("-");
		}

		/*
		 * 价格
		 */
		if (!TextUtils.isEmpty(""
				+ goods.get(position).getMarket_price())) {
			// The market price becomes text by concatenation, so the view shows it in Java's
			// default string form for its type.
			viewHolder.categoryText.setText(""
					+ goods.get(position).getMarket_price());
		} else {
			viewHolder.categoryText.setText("-");
		}
		return convertView;
	}

	class GoodsListViewHolder {
		private TextView barcodeText;
		private TextView nameText;
		private TextView specText;
		private TextView vendorText;
		private TextView categoryText;
	}
}

/*
 * Renders the goods lines of one order as rows showing name, count, specification, a thumbnail and
 * a price whose form depends on the line's type. Type "1" prints the price in yuan. Type "2"
 * prints it times ten as a whole number of gift vouchers (礼券). OrderSellAdapter builds one of
 * these for each order row it binds and puts it in a nested list, so getView is also called by
 * that adapter's height measuring.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.store.app.R;
import com.store.app.bean.OrderSellGoodsBean;
import com.store.app.utils.NumberUtils;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {

	private Context context;

	private List<OrderSellGoodsBean> goods;

	// 图片初始化 displayOptions
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s)
			.showImageOnFail(R.drawable.default_picture_s)
			.showStubImage(R.drawable.default_picture_s)
	.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	public OrderGoodsAdapter(List<OrderSellGoodsBean> goods, Context context) {
		super();
		// The constructor reads goods.size(), so the list passed in must not be null.
		Log.v("dbg", "适配器订单数量：" + goods.size());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderGoodsViewHolder holder = null;
		if (convertView == null) {
			holder = new OrderGoodsViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_goods, null);
			holder.title = (TextView) convertView.findViewById(R.id.order_title);
			holder.image = (ImageView) convertView.findViewById(R.id.tv_order_img);
			holder.count = (TextView) convertView.findViewById(R.id.tv_order_count);
			holder.money = (TextView) convertView.findViewById(R.id.tv_order_money);
			holder.size = (TextView) convertView.findViewById(R.id.tv_order_size);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (OrderGoodsViewHolder) convertView.getTag();
		}

		holder.title.setText(goods.get(position).getGoodsName());
		
		// Count is shown as "X " followed by the number, e.g. "X 2".
		holder.count.setText("X " + goods.get(position).getGoodsCount());

		String type = goods.get(position).getType();

		// Only types "1" and "2" set the money text and colour; any other type leaves them as they
		// were last set on this view.
		if ("1".equals(type)) {
			holder.money.setText("¥ " + goods.get(position).getGoodsPrice());
			holder.money.setTextColor(Color.parseColor("#ff4242"));
		}else if("2".equals(type)) {

			try{
				String times = goods.get(position).getGoodsPrice();

				// Voucher count is the price scaled by ten with NumberUtils string arithmetic; the
				// split keeps the part before the first dot, e.g. a product of "125.00" is shown
				// as "125礼券".
				times = NumberUtils.multiplyStrings(times, "10");

				String allPrice = times;
				allPrice = allPrice.split("\\.")[0];
				holder.money.setText( allPrice + "礼券");
			} catch (Exception e) {

				// If anything in the try block throws, the product is computed again and shown
				// without cutting at the dot.
				String times = goods.get(position).getGoodsPrice();

				times = NumberUtils.multiplyStrings(times, "10");

				String allPrice = times;
				holder.money.setText( allPrice + "礼券");
			}

			holder.money.setTextColor(Color.parseColor("#f98116"));
		}


		holder.size.setText(goods.get(position).getSpecification());


		// Loads the thumbnail asynchronously with displayOptions: a placeholder while loading and
		// on failure, memory caching, exact scaling and RGB_565 bitmaps, which take half the
		// memory of ARGB_8888.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(goods.get(position).getPic_url(), holder.image,
						displayOptions);

		// Hides the divider line below the last goods row of the order.
		if (position == goods.size() - 1) {
			holder.line.setVisibility(View.GONE);
		}

		return convertView;
	}

	class OrderGoodsViewHolder {
		private TextView title;
		private ImageView image;
		private TextView count;
		private TextView money;
		private TextView size;
		private View line;
	}

}

/*
 * Shows group-buy orders as rows with order number, title, status text, deadline, minimum count,
 * address, delivery mode and a product image. The image URL is found in two steps: the order's
 * goods JSON gives a path_id, which is then looked up in the path-to-URL map given at
 * construction. The look and confirm buttons pass the clicked order to an optional
 * OrderClickListener set through setOrderClickListener; with no listener set, clicks do nothing.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.bean.HPTOpenBean;
import com.store.app.utils.TradeNoUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupOrderAdapter extends BaseAdapter {

	private List<HPTOpenBean.ListBean> orders;
	private Context context;

	/**
	 * Maps a path_id from an order's goods JSON to the image URL to load.
	 */
	private Map<String, String> pathUrlMap;

	private OrderClickListener clickListener;

	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.default_picture_s)
			.showImageOnFail(R.drawable.default_picture_s)
			.showStubImage(R.drawable.default_picture_s)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();


	public GroupOrderAdapter(Context context, List<HPTOpenBean.ListBean> list, Map<String, String> pathUrlMap) {
		this.context = context;
		orders = list;
		this.pathUrlMap = pathUrlMap;
	}

	public int getCount() {
		return this.orders.size();
	}

	public Object getItem(int position) {
		return this.orders.get(position);
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		OrderViewHolder holder;
		if (convertView == null) {
			holder = new OrderViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tuan_creat, null);
			holder.orderNoText = (TextView) convertView.findViewById(R.id.txt_order_number);//订单号
			holder.statusText = (TextView) convertView.findViewById(R.id.txt_statue);//状态
			holder.titleText = (TextView) convertView.findViewById(R.id.t_good_name);//商品名
			holder.dbrcText = (TextView) convertView.findViewById(R.id.tv_dbrc);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_good);
			holder.priceText = (TextView) convertView.findViewById(R.id.t_chengtuan_price);//开团价格
			holder.lookButton = (Button) convertView.findViewById(R.id.btn_look_order);//查看详情
			holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancle_order);//取消订单
			holder.confirmButton = (Button) convertView.findViewById(R.id.btn_confirm_order);//确认收货
			holder.expireText = (TextView) convertView.findViewById(R.id.tv_jzsj);//截止时间
			holder.shippingText = (TextView) convertView.findViewById(R.id.tv_shfs);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_shdz);//收货地址
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}

		// getItem returns the list element itself, so this cast matches the list's element type.
		final HPTOpenBean.ListBean order = (HPTOpenBean.ListBean) this.getItem(position);
		holder.orderNoText.setText(order.getActivity_no());
		holder.titleText.setText(order.getTitle());
		holder.statusText.setText(TradeNoUtils.getStatusText(order.getStatus()));
		holder.expireText.setText(order.getExpiried_date());
		holder.dbrcText.setText(order.getMin_num());
		holder.addressText.setText(order.getAddress());

		// Only the exact mode "pick_up" selects the first label; any other value, null included,
		// selects the second.
		String text = "pick_up".equals(order.getReceived_mode()) ? "门店自提" : "送货上门";
		holder.shippingText.setText(text);

		// Visibility is set in both branches because a recycled row may still show the button from
		// an earlier delivered order.
		if ("delivered".equals(order.getStatus())) {
			holder.confirmButton.setVisibility(View.VISIBLE);
		} else {
			holder.confirmButton.setVisibility(View.GONE);
		}

		// The cancel button is hidden on every bind whatever the order's status.
		holder.cancelButton.setVisibility(View.GONE);

		String goodsJson = order.getGoods_json_data();
		// An order with no goods JSON skips image loading. Malformed JSON, or JSON without
		// path_id, makes JSONObject throw; the catch swallows that, and the rest of the row is
		// still shown.
		if (!TextUtils.isEmpty(goodsJson)) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(goodsJson);
				String pathId = jsonObj.getString("path_id");
				String url = pathUrlMap.get(pathId);
				ImageLoader.getInstance().displayImage(url, holder.imageView, imageOptions);
			} catch (Exception e) {
			}
		}

		// Listeners are replaced on every bind, so a recycled row never reports the order it
		// showed before; the captured position indexes orders at click time.
		holder.lookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onLookClick(orders.get(position));
				}
			}
		});

		holder.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onConfirmClick(orders.get(position));
				}
			}
		});

		return convertView;
	}

	public void setOrderClickListener(OrderClickListener mClickListener) {
		this.clickListener = mClickListener;
	}


	/**
	 * Row button callbacks; each receives the order of the row whose button was pressed.
	 */
	public interface OrderClickListener {
		void onLookClick(HPTOpenBean.ListBean order);

		void onConfirmClick(HPTOpenBean.ListBean order);
	}

	class OrderViewHolder {
		TextView orderNoText;
		TextView statusText;
		Button cancelButton;
		Button confirmButton;
		Button lookButton;
		TextView priceText;//开团价格
		ImageView imageView;
		TextView dbrcText;
		TextView titleText;//商品名称
		TextView expireText;//截止时间
		TextView shippingText;//收货方式
		TextView addressText;//地址

	}
}

/*
 * Lists a merchant's orders, shared by the sale-order and exchange-order screens, and lets the
 * merchant ship or cancel them. Each row maps the order's raw status to a Chinese label and
 * chooses which action buttons appear by its type ("1" sale, "2" exchange). Sales show a yuan
 * total with any rebate, and exchanges show a gift-voucher total. Each order's goods go into a
 * nested ListView fed by OrderGoodsAdapter and sized by setListViewHeight. Ship and cancel are
 * confirmed in a dialog and then sent through ApiClient with this adapter as callback; success
 * notifies OnCompleteListener and failure shows the server message.
 */
package com.store.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.bean.OrderSellBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.ToastUtils;

import java.util.List;

/**
 * 商户中心--共用(销售订单、兑换订单)
 */
public class OrderSellAdapter extends BaseAdapter implements RequestCallback {

	private Context context;

	private List<OrderSellBean> orders;

	/**
	 * Holder is a field rather than a local, so it holds whichever row was bound most recently;
	 * every getView call reassigns it before using it.
	 */
	OrderSellViewHolder holder = null;
	/**
	 * Notified when a ship or cancel request succeeds; may be null, which onExecuteSuccess checks.
	 */
	private OnCompleteListener listener;

	// 图片初始化
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s)
			.showImageOnFail(R.drawable.default_picture_s)
			.showStubImage(R.drawable.default_picture_s)
	.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Called from onExecuteSuccess once any ship or cancel request has succeeded.
	 */
	public interface OnCompleteListener {
		void onComplete();
	}

	public OrderSellAdapter(List<OrderSellBean> orders, Context context,
			OnCompleteListener listener) {
		super();
		this.orders = orders;
		this.context = context;
		this.listener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// bean is final so the click listeners created later in this method keep the order of this
		// binding even after the view is recycled.
		final OrderSellBean bean = orders.get(position);

		if (convertView == null) {
			holder = new OrderSellViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sell_order, null);

			holder.orderNumber = (TextView) convertView
					.findViewById(R.id.tv_order_number);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			holder.buyerName = (TextView) convertView
					.findViewById(R.id.tv_buyzer_name);
			holder.buyerPhone = (TextView) convertView
					.findViewById(R.id.tv_buyzer_phone);
			holder.location = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
			holder.sendGoods = (TextView) convertView.findViewById(R.id.tv_send_goods);
			holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			holder.threeLayout = (RelativeLayout) convertView.findViewById(R.id.ll_three);
			holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.goodsList = (ListView) convertView
					.findViewById(R.id.lv_goods);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.allCount = (TextView) convertView
					.findViewById(R.id.tv_all_count);
			holder.allPrice = (TextView) convertView
					.findViewById(R.id.tv_all_price);
			holder.locationLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_location);
			holder.iconCoupon = (TextView) convertView
					.findViewById(R.id.tv_icon_coupon);
			holder.orderMessage = (TextView) convertView
					.findViewById(R.id.order_message);
			holder.loadedCode = (TextView) convertView
					.findViewById(R.id.tv_loaded_code);
			convertView.setTag(holder);
		} else {
			holder = (OrderSellViewHolder) convertView.getTag();
		}

		// Keeps the nested goods list from taking focus or touches, so taps on the row still reach
		// the outer list.
		holder.goodsList.setFocusable(false);
		holder.goodsList.setEnabled(false);
		holder.goodsList.setClickable(false);


		//留言
		String remark = bean.getRemark();
		// Remark (留言) line shows only for a non-empty remark and is hidden otherwise, so a
		// recycled row does not keep an old remark.
		if (!TextUtils.isEmpty(remark)) {
			holder.orderMessage.setVisibility(View.VISIBLE);
			holder.orderMessage.setText("留言 : " + remark);
		}else {
			holder.orderMessage.setVisibility(View.GONE);
		}

		holder.orderNumber.setText(bean.getOrder_no());
		// Each matched branch below replaces the raw status with its display label; a status not
		// matched is shown as the raw string. order_status must be non-null, since equals is
		// called on it.
		String order_status = bean.getOrder_status();
		String type = bean.getType();

		//如果这个界面的是销售
		if ("1".equals(type)) {

			// For sales, only a paid order shows the action bar, with both cancel and ship; every
			// other matched status hides it.
			if (order_status.equals("cancelled")) { //已取消
				order_status = "已取消";
				holder.threeLayout.setVisibility(View.GONE);
			}else if (order_status.equals("assigned")) { //已派工
				order_status = "已派工";

				holder.threeLayout.setVisibility(View.GONE);
			}else if (order_status.equals("closed")) { //完成
				order_status = "订单完成";
				holder.threeLayout.setVisibility(View.GONE);
			}else if (order_status.equals("payed")) { //已支付
				order_status = "已支付";
				holder.threeLayout.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.VISIBLE);
				holder.sendGoods.setVisibility(View.VISIBLE);
			}else if (order_status.equals("received")) { //已收货
				order_status = "已收货";
				holder.threeLayout.setVisibility(View.GONE);
			}else if (order_status.equals("delivered")) { //已发货
				order_status = "已发货";
				holder.threeLayout.setVisibility(View.GONE);
			}
			
			// Sales show the delivery address and the coupon icon.
			holder.locationLayout.setVisibility(View.VISIBLE);
			holder.location.setText(bean.getDelivery_address());


			holder.iconCoupon.setVisibility(View.VISIBLE);

			// Rebate suffix appears only when rebate_fee is non-empty and is neither "0" nor
			// "0.00"; e.g. total "50.00" with rebate "5.00" shows "50.00  返 ¥5.00".
			if (TextUtils.isEmpty(bean.getRebate_fee())) {
				holder.allPrice.setText(bean.getAllPrice());
			}else {

				String rebate_fee = bean.getRebate_fee();

				boolean isZeroWithCents = rebate_fee.equals("0.00");
				boolean isZero = rebate_fee.equals("0");


				if (isZeroWithCents | isZero) {
					holder.allPrice.setText(bean.getAllPrice());
				}else {
					holder.allPrice.setText(bean.getAllPrice() + "  返 ¥" + bean.getRebate_fee());
				}
			}


		}else if("2".equals(type)){

			// For exchanges, a paid order shows cancel only, a delivered order shows the bar with
			// both buttons hidden, and the other matched statuses hide the bar.
			if (order_status.equals("cancelled")) { //已取消
				order_status = "已取消";
				holder.threeLayout.setVisibility(View.GONE);
			}else if (order_status.equals("closed")) { //完成
				order_status = "订单完成";
				holder.threeLayout.setVisibility(View.GONE);
			}else if (order_status.equals("payed")) { //已支付
				order_status = "已支付";
				holder.threeLayout.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.VISIBLE);
				holder.sendGoods.setVisibility(View.GONE);
			}else if (order_status.equals("received")) { //已收货
				order_status = "已收货";
				holder.threeLayout.setVisibility(View.GONE);
			}else if (order_status.equals("delivered")) { //已发货
				order_status = "已发货";
				holder.threeLayout.setVisibility(View.VISIBLE);
				holder.sendGoods.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.GONE);
			}
			
			// Exchanges show no delivery address and no coupon icon.
			holder.locationLayout.setVisibility(View.GONE);
			holder.iconCoupon.setVisibility(View.GONE);

		try{
			// Total is shown in vouchers: the amount times ten via NumberUtils, cut at the first
			// dot, e.g. "125.00" gives "125礼券"; on any exception the product is redone and shown
			// uncut.
			String times = bean.getAllPrice();

			times = NumberUtils.multiplyStrings(times, "10");

			String allPrice = times;
			allPrice = allPrice.split("\\.")[0];
			holder.allPrice.setText( allPrice + "礼券");
		} catch (Exception e) {

			String times = bean.getAllPrice();

			times = NumberUtils.multiplyStrings(times, "10");

			String allPrice = times;
			holder.allPrice.setText( allPrice + "礼券");
		}

		holder.allPrice.setTextColor(Color.parseColor("#f98116"));

	}

				// From here on both order types are bound the same way.
				holder.orderState.setText(order_status);

				holder.buyerName.setText(bean.getContact_person());
				holder.buyerPhone.setText(bean.getContact_tel());

				// A new goods adapter is built on each bind, because the recycled nested list may
				// still hold another order's goods.
				final OrderGoodsAdapter goodsAdapter = new OrderGoodsAdapter(
				bean.getOrderSellGoodsBeanList(), context);

				holder.goodsList.setAdapter(goodsAdapter);
				// Must run after setAdapter, since it measures the rows of the list's current
				// adapter.
				setListViewHeight(holder.goodsList);

        holder.date.setText(bean.getOrder_date());

		holder.allCount.setText(bean.getAllCount());

		//发货
		holder.sendGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Shipping asks for confirmation first; only the positive button sends
				// deliverOrder, with request code 1.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("请再次确认您发的货跟订单一致,并能准确送达目的地。").setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The adapter itself is the callback, so the reply arrives in
						// onExecuteSuccess or onExecuteFail.
						ApiClient apiClient = new ApiClient(OrderSellAdapter.this, context);
						Log.v("dbg", "orderSellBean.getOrder_id():" + bean.getOrder_id());
						apiClient.deliverOrder(1, bean.getOrder_id() );
					}
				});
				builder.show();
			}
		});

		//取消订单监听
		holder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contact_person = orders.get(position).getContact_person();
				if(TextUtils.isEmpty(contact_person)){
				}
				String contactTel = orders.get(position).getContact_tel();
				if (TextUtils.isEmpty(contactTel)) {
				}



				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				// Dialog text depends on order type; for exchanges it says the vouchers will be
				// returned to the member.
				if ("1".equals(type)) {
					// 设置对话框消息
					builder.setMessage("确定取消订单?").setNegativeButton("取消", null);
				}else {
					// 设置对话框消息
					builder.setMessage("取消兑换,礼券将退还给会员").setNegativeButton("取消", null);
				}


				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApiClient apiClient = new ApiClient(OrderSellAdapter.this, context);
						// Request code 2 cancels a sale and 3 cancels an exchange; a type other
						// than "1" or "2" sends nothing.
						if("1".equals(type)) {
							apiClient.cancelSellOrder(2, bean.getOrder_id() );
						}else if ("2".equals(type)) {
							apiClient.cancelExchangeOrder(3, bean.getOrder_id());
						}
					}
				});
				builder.show();
			}
		});


		// Pickup code (提货码) row shows only when the order has one, and is hidden otherwise.
		if (TextUtils.isEmpty(bean.getLoaded_code())) {
			holder.loadedCode.setVisibility(View.GONE);
		}else {
			holder.loadedCode.setVisibility(View.VISIBLE);
			holder.loadedCode.setText("提货码 : " + bean.getLoaded_code());
		}

		return convertView;
	}

	/**
	 * Gives a ListView a fixed height equal to all its rows plus the dividers between them, so a
	 * list nested in another list shows every row. Each row is built with getView and measured;
	 * e.g. three rows of 100px with a 2px divider give 300 + 2 × 2 = 304px. Returns early when the
	 * list has no adapter.
	 */
	public static void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
																		
																		
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count − 1 of them.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);

	}

	class OrderSellViewHolder {

		private TextView orderNumber;
		private TextView orderState;
		private TextView buyerName;
		private TextView buyerPhone;
		private TextView location;
		private TextView cancel;
		private TextView sendGoods;
		private LinearLayout deleteLayout;
		private RelativeLayout threeLayout;
		private TextView deleteButton;
		private ListView goodsList;
        private TextView date;
		private TextView allCount;
		private TextView allPrice;
		private LinearLayout locationLayout;
		private TextView iconCoupon;
		private TextView orderMessage;
		private TextView loadedCode; //提货码

	}

	@Override
	public void onAfinalFail() {

	}

	/**
	 * Every success, whatever its request code (1 ship, 2 sale cancel, 3 exchange cancel), calls
	 * the listener when one is set.
	 */
	@Override
	public void onExecuteSuccess(int type, String data, String msg) {
		Log.v("dbg", "回调成功 onExecuteSuccess");

		if (listener != null) {
			listener.onComplete();
		}

	}

	@Override
	public void onExecuteFail(int code, String msg) {
		Log.v("dbg", "回调成功 onExecuteFail");
		ToastUtils.showToast(context, msg);
	}
}

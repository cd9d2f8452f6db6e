/*
 * Renders order rows and forwards row actions to an OrderActionListener supplied by the host. Each
 * getView call inflates a fresh row and fills the labels, image, pick-up code and logistics line
 * from the OrderBean. It then sets the status text and chooses which of the detail, cancel and
 * confirm buttons are shown. Detail, cancel and confirm clicks hand the bound order to the
 * listener. The contact bar asks for confirmation and then places a phone call itself.
 */
package com.store.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.bean.OrderBean;

import java.util.List;

import org.json.JSONObject;

/**
 * 订单列表adapter
 */
public class OrderAdapter extends BaseAdapter {
	/**
	 * Same image options as the one-yuan-buy list: memory cache, the default picture while loading
	 * or on failure, exact scaling and RGB_565 decoding.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.showImageOnLoading(R.drawable.default_picture_s)
	.showImageOnFail(R.drawable.default_picture_s)
	.showStubImage(R.drawable.default_picture_s)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	class OrderViewHolder {
		private ImageView image;
		private TextView title;
		private TextView orderId;
		private TextView payPrice;
		private TextView count;
		private TextView date;
		private TextView createDate;
		private TextView status;
		private TextView detail;
		private TextView cancelButton;
		private TextView confirmButton;
		private TextView wholesalePrice;
		private ImageView photoIcon;
		private ImageView goodsImage;
		private TextView logistics;
		private TextView loadedCode;
		private TextView phone;
	}

	private List<OrderBean> orders;
	private Context context;
	/**
	 * Receives detail, cancel and confirm clicks; it must be non-null because the click handlers
	 * call it without a check.
	 */
	private OrderActionListener listener;

	public OrderAdapter(List<OrderBean> orders, Context context, OrderActionListener listener) {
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
	public View getView(int position, View convertView, ViewGroup parent) {

		final OrderBean order = orders.get(position);
		// convertView is ignored and a new row is inflated on every call, so every view starts
		// from its layout defaults; branches that set nothing, such as confirmed or an empty
		// status, leave those defaults showing.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_hpt_order, null);

		TextView title = (TextView) convertView.findViewById(R.id.order_title);
		TextView id = (TextView) convertView.findViewById(R.id.order_id);
		TextView payPrice = (TextView) convertView.findViewById(R.id.order_pay_money);
		TextView count = (TextView) convertView.findViewById(R.id.order_count);
		TextView date = (TextView) convertView.findViewById(R.id.order_date);
		TextView createDate = (TextView) convertView.findViewById(R.id.order_create_date);
		TextView status = (TextView) convertView.findViewById(R.id.tv_status);

		TextView detail = (TextView) convertView.findViewById(R.id.order_detail);
		TextView cancelButton = (TextView) convertView.findViewById(R.id.order_btn_cancle);
		TextView confirmButton = (TextView) convertView.findViewById(R.id.order_btn_ok);
		TextView wholesalePrice = (TextView) convertView.findViewById(R.id.order_pifa_price);
		TextView logistics = (TextView) convertView.findViewById(R.id.order_logistics);
		TextView loadedCode = (TextView) convertView.findViewById(R.id.tv_loaded_code);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_phone);
		ImageView goodsImage = (ImageView) convertView.findViewById(R.id.order_img);
		// The call bar is shown only when both the contact person and the contact phone are
		// non-empty.
		if (TextUtils.isEmpty(order.getItem_contact_person()) || TextUtils.isEmpty(order.getItem_contact_tel())) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(order.getItem_contact_person())) {
				}
				// An empty phone is replaced only for the dialog message; the call itself uses the
				// raw value from the order.
				String phone = order.getItem_contact_tel();
				if (TextUtils.isEmpty(phone)) {
					phone = "";
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage("是否拨打 " + phone)
						.setNegativeButton("取消", null);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL dials at once without opening the dialer screen and
								// needs the CALL_PHONE permission at run time.
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + order.getItem_contact_tel()));
								context.startActivity(intent);
							}
						});
				dialog.show();
			}
		});

		// Each handler captures the final order for this position, so the listener receives the
		// order of the row that was clicked.
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDetail(order);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel(order);
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm(order);
			}
		});

		title.setText(order.getItem_goods_title());
		id.setText("订单编号: " + order.getOrder_no());
		payPrice.setText("团购价格: " + order.getRetail_price());
		count.setText("成团数量: " + order.getQty_limit());
		date.setText("截止时间: " + order.getClosing_time());
		createDate.setText("创建时间: " + order.getOrder_date());
		wholesalePrice.setText("批发价格: " + order.getItem_discount_fee());
		ImageLoader.getInstance().displayImage(order.getGoods_pic_info_url(), goodsImage,
				displayOptions);

		String statusStr = order.getStatus();
		// The pick-up code line appears only when the order has a loaded code.
		if (TextUtils.isEmpty(order.getLoaded_code())) {
			loadedCode.setVisibility(View.GONE);
		} else {
			loadedCode.setVisibility(View.VISIBLE);
			loadedCode.setText("提货码 : " + order.getLoaded_code());
		}

		// logistics must be a JSON object with company and number strings. Any failure, such as
		// null or unparsable text or a missing key, hides the line, and so do empty values. For
		// {"company":"X","number":"123"} the line shows the logistics label, then X, two spaces
		// and 123.
		try {
			String logisticsStr = order.getLogistics();
			JSONObject jsonObject = new JSONObject(logisticsStr);
			String express = jsonObject.getString("company");
			String expressNumber = jsonObject.getString("number");
			if (TextUtils.isEmpty(express) || TextUtils.isEmpty(expressNumber)) {
				logistics.setVisibility(View.GONE);
			} else {
				logistics.setVisibility(View.VISIBLE);
				logistics.setText("物流：" + express + "  " + expressNumber);
			}
		} catch (Exception e) {
			logistics.setVisibility(View.GONE);
		}

		// activing shows detail and cancel; delivered shows detail and confirm; payed, received
		// and cancelled show detail only; an unknown status clears the label and hides all three
		// buttons.
		if (!TextUtils.isEmpty(statusStr)) {
			if (statusStr.equals("activing")) {
				status.setText("预售中");
				detail.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.GONE);
			} else if (statusStr.equals("confirmed")) {
				// 已确认状态不做处理
			} else if (statusStr.equals("delivered")) {
				status.setText("已发货");
				detail.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
			} else if (statusStr.equals("payed")) {
				status.setText("已支付");
				detail.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			} else if (statusStr.equals("received")) {
				status.setText("已收货");
				detail.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			} else if (statusStr.equals("cancelled")) {
				status.setText("已取消");
				detail.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			} else {
				status.setText("");
				detail.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Implemented by the host to act on an order; the adapter only forwards the order of the
	 * clicked row.
	 */
	public interface OrderActionListener {
		void onDetail(OrderBean order);

		void onCancel(OrderBean order);

		void onConfirm(OrderBean order);
	}

}

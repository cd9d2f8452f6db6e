/*
 * Builds a popup for exchanging a booked gift and keeps its quantity and total in step.
 * createPopup inflates the layout, fills it from the BookedBean passed to the constructor, wires
 * the minus, plus and submit buttons and returns the PopupWindow, so it must run before the popup
 * is shown. Quantity moves in steps of the minimum order amount, and each change recomputes the
 * total as the discount price times 100 times the new quantity. The submit and dismiss callbacks
 * are read from their fields only when the event fires, so they may be set before or after
 * createPopup.
 */
package com.store.app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.app.R;
import com.store.app.bean.BookedBean;
import com.store.app.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 兑换订单的弹出窗口
 * 
 */
public class ExchangeOrderPopup {
	public interface OnDismissCallback {
		public void onDismiss2();
	}

	public interface OnSubmitListener {
		public void onSubmit(int count, String sum);
	}

	private Context context;
	private BookedBean bookedBean;
	private PopupWindow popupWindow;
	public OnDismissCallback dismissListener; // popup关闭的回调
	public OnSubmitListener submitListener; // 提交按钮的回调

	public ExchangeOrderPopup(BookedBean bookedBean) {
		this.bookedBean = bookedBean;
	}

	private ImageView image;// 礼物图片
	private TextView price;// 礼物价格
	private TextView count;// 库存量
	private TextView startOrderCount;// 起兑量
	private TextView reduceButton;// 减号
	private TextView addButton;// 加号
	private TextView buyCount;// 买多少件
	private TextView shopName;// 供货商名称
	private TextView phone;// 联系方式
	private TextView sum;// 合计
	private Button submitButton;// 提交按钮

	public PopupWindow createPopup(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.exchange_order_dialog, null);
		image = (ImageView) view.findViewById(R.id.iv);
		price = (TextView) view.findViewById(R.id.tv_price);
		count = (TextView) view.findViewById(R.id.tv_count);
		startOrderCount = (TextView) view.findViewById(R.id.tv_start_order_count);
		reduceButton = (TextView) view.findViewById(R.id.tv_reduce);
		addButton = (TextView) view.findViewById(R.id.tv_add);
		buyCount = (TextView) view.findViewById(R.id.tv_buy_count);
		shopName = (TextView) view.findViewById(R.id.tv_shop_name);
		phone = (TextView) view.findViewById(R.id.tv_phone);
		sum = (TextView) view.findViewById(R.id.tv_sum);
		submitButton = (Button) view.findViewById(R.id.bt_submit);

		// 填充数据
		String priceCount = bookedBean.getDiscount_price();
		if (!TextUtils.isEmpty(priceCount)) {
			try {
				double priceD = Double.parseDouble(priceCount);
				// The price is shown in hundredths and truncated, so "2.5" becomes 250; a value
				// that does not parse is shown as it came.
				int priceInt = (int) (priceD * 100);
				price.setText(priceInt + "");
			} catch (Exception e) {
				price.setText(priceCount + "");
			}
		}
		count.setText("库存" + bookedBean.getSale_qty() + bookedBean.getGoods_unit());
		startOrderCount.setText("起订量" + bookedBean.getMin_buy_qty() + bookedBean.getGoods_unit());
		shopName.setText(bookedBean.getContact_person());
		phone.setText(bookedBean.getContact_tel());

		// Like the price above, a discount_price or min_buy_qty that does not parse leaves the sum
		// unset. Example: 2.5 and 3 → 250 × 3 = 750, formatted with no decimals.
		try {
			double sum2 = Double
					.parseDouble(bookedBean.getDiscount_price()) * 100;
			double buyCount2 = Double.parseDouble(bookedBean.getMin_buy_qty());
			DecimalFormat df = new DecimalFormat("######0");
			sum.setText(df.format(sum2 * buyCount2));
		} catch (Exception e) {
		}

		popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Giving the popup a background lets the focusable window close on outside touches and the
		// back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// The window's own dismissal is forwarded to onDismiss2 only when a callback has
				// been set.
				if (dismissListener != null) {
					dismissListener.onDismiss2();
				}
			}
		});

		// The quantity starts at the minimum order amount, matching the initial total computed
		// above.
		buyCount.setText(bookedBean.getMin_buy_qty());
		// 减号点击事件
		reduceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int countInt = Integer.parseInt(buyCount.getText().toString());
				String minCount = bookedBean.getMin_buy_qty();
				// An empty or below-1 minimum is treated as 1, both as the step and as the floor.
				if (TextUtils.isEmpty(minCount) || Integer.parseInt(minCount) < 1) {
					minCount = "1";
				}
				// Reduces only while the count exceeds the step, so it never drops below it: with
				// a minimum of 3, 9 becomes 6 and 3 stays 3.
				if (countInt > Integer.parseInt(minCount)) {
					countInt -= Integer.parseInt(minCount);
					buyCount.setText(countInt + "");
					double priceD = Double
							.parseDouble(bookedBean.getDiscount_price()) * 100;
					DecimalFormat df = new DecimalFormat("######0");
					priceD = priceD * countInt;
					sum.setText(df.format(priceD));
				}
			}
		});

		// 加号点击事件
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int countInt = Integer.parseInt(buyCount.getText().toString());
				// Each click adds one minimum order amount: with minimum 3 and price 2.5, a count
				// of 6 becomes 9 and the total 2250.
				countInt += Integer.parseInt(bookedBean.getMin_buy_qty());
				buyCount.setText(countInt + "");
				double priceD = Double.parseDouble(bookedBean.getDiscount_price()) * 100;
				DecimalFormat df = new DecimalFormat("######0");
				priceD = priceD * countInt;
				sum.setText(df.format(priceD));
			}
		});

		// 提交按钮点击事件
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (submitListener != null) {
					// Passes the quantity and total as displayed, with any "¥" sign stripped from
					// the total.
					submitListener.onSubmit(Integer.parseInt(buyCount.getText()
							.toString()), sum.getText().toString().replace("¥", ""));
				}
			}
		});

		// The picture field holds a JSON object; an empty "{}" is skipped, and otherwise the first
		// value the parsed map's iterator yields is loaded as the image URL.
		if (!TextUtils.isEmpty(bookedBean.getPic_info_url()) && !"{}".equals(bookedBean.getPic_info_url())) {
			HashMap<String, String> hashMap = CommonUtils.parseJsonToMap(bookedBean
					.getPic_info_url());
			Iterator iterator = hashMap.values().iterator();
			String url = (String) iterator.next();
			ImageLoader.getInstance().displayImage(url, image);
		}

		return popupWindow;
	}

	// 设置popup消失监听
	public void setOnDismissListener(OnDismissCallback callback2) {
		this.dismissListener = callback2;
	}

	// 设置提交按钮点击监听
	public void setOnSubmitListener(OnSubmitListener callback) {
		this.submitListener = callback;
	}

}

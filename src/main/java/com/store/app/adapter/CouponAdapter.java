/*
 * Lists coupons in rows of activity_coupon_listview_item, reusing recycled rows through
 * CouponViewHolder. For each coupon, getView maps the status code to a colored side bar and a
 * status label, and shows the title and the issued, used and verified counts. It also picks a type
 * label from the category id and shows the expiry cut to its date part. getCoupon gives typed
 * access to the same list entry that getItem returns as an Object.
 */
package com.store.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.CouponBean;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

	private List<CouponBean> coupons;
	private Context context;
	
	/**
	 * The status codes compared against coupon.getStatus(); each maps to one bar color and label
	 * below, and the off-shelf and rejected states share the same gray.
	 */
	private final String statusPending = "pending";
	private final String statusOnShelf = "on_shelf";
	private final String statusOffShelf = "off_shelf";
	private final String statusReject = "reject";

	public CouponAdapter(Context context, List<CouponBean> coupons) {
		this.context = context;
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return getCoupon(position);
	}

	public CouponBean getCoupon(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder viewHolder = null;
		CouponBean coupon = coupons.get(position);

		if (convertView == null) {
			viewHolder = new CouponViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.activity_coupon_listview_item, null);
			viewHolder.ruleText = (TextView) convertView
					.findViewById(R.id.tv_rule);
			viewHolder.issuedNumText = (TextView) convertView
					.findViewById(R.id.tv_issued_num);
			viewHolder.usedNumText = (TextView) convertView
					.findViewById(R.id.tv_use_num);
			viewHolder.verifiedNumText = (TextView) convertView
					.findViewById(R.id.tv_verificatnum);
			viewHolder.statusText = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHolder.typeText = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.leftRect = (TextView) convertView.findViewById(R.id.tv_left_rect);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CouponViewHolder) convertView.getTag();
		}
		
		/*
		 * 状态信息
		 */
		String status = coupon.getStatus();
		// The comparisons call equals on the coupon's status, so getStatus must not return null
		// here.
		if(status.equals(statusPending)) {
			viewHolder.leftRect.setBackgroundColor(Color.parseColor("#AACF53"));
			viewHolder.statusText.setText("待评审");
		} else if(status.equals(statusOnShelf)) {
			viewHolder.leftRect.setBackgroundColor(Color.parseColor("#FF8346"));
			viewHolder.statusText.setText("已上架");
		} else if(status.equals(statusOffShelf)) {
			viewHolder.leftRect.setBackgroundColor(Color.parseColor("#CCCCCC"));
			viewHolder.statusText.setText("已下架");
		} else if(status.equals(statusReject)) {
			viewHolder.leftRect.setBackgroundColor(Color.parseColor("#CCCCCC"));
			viewHolder.statusText.setText("驳回");
		}

		/*
		 * 名称
		 */
		viewHolder.ruleText.setText("" + coupon.getTitle());

		/*
		 * 设置发券数
		 */
		String issuedNum = coupon.getIssued_num();
		// An empty or null count shows as 0, and the used and verified counts below follow the
		// same rule, so none of the three fields renders blank; any other text is shown exactly as
		// given.
		if (TextUtils.isEmpty(issuedNum)) {
			issuedNum = "0";
		}
		viewHolder.issuedNumText.setText("" + issuedNum);

		/*
		 * 设置使用数
		 */
		String usedNum = coupon.getUsed_num();
		if (TextUtils.isEmpty(usedNum)) {
			usedNum = "0";
		}
		viewHolder.usedNumText.setText("" + usedNum);

		/*
		 * 设置验证数
		 */
		String verified_num = coupon.getVerified_num();
		if (TextUtils.isEmpty(verified_num)) {
			verified_num = "0";
		}
		viewHolder.verifiedNumText.setText("" + verified_num);
		
		/*
		 * 设置类型
		 */
		String type = "";
		// Only three fixed category ids get a type label; any other id leaves the type text empty.
		// Switching on a String requires getCategory_id to be non-null.
		switch(coupon.getCategory_id())
		{
			case "ac3446f0-0474-11e6-b922-fcaa1490ccaf":	//免费领取型
				type = "免费领取型";
				break;
			case "a865d8cf-0474-11e6-b922-fcaa1490ccaf":	//礼券兑换型
				type = "礼券兑换型";
				break;
			case "a30b4937-0474-11e6-b922-fcaa1490ccaf":	//现金购买型
				type = "现金购买型";
		}
		viewHolder.typeText.setText(type);
		
		/*
		 * 设置截止日期
		 */
		String endDate = "";
		// Keeps the text before the first space, so a value holding a date and then a time shows
		// only the date; a value with no space is shown whole. If getExpired_date returns null,
		// the exception is caught and the label ends with no date.
		try {
			endDate = coupon.getExpired_date().split(" ")[0];
		} catch(Exception ex) {
		}
		viewHolder.dateText.setText("截止日期：" + endDate);

		return convertView;
	}

	/**
	 * Holds the row's child views once they are looked up, so a recycled row skips findViewById on
	 * later binds.
	 */
	public class CouponViewHolder {
		public TextView ruleText;
		public TextView issuedNumText;
		public TextView usedNumText;
		public TextView verifiedNumText;
		public TextView statusText;
		public TextView typeText;
		public TextView dateText;
		public TextView leftRect;
	}

}

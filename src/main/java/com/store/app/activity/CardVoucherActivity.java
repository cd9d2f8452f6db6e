/*
 * Shows the store's coupon totals: on creation it restores the user token, asks ApiClient for
 * counts with request id 1 and fills three counters from the JSON reply. It registers with
 * EventBus in onCreate and unregisters in onDestroy, and while registered, CouponUpdateBean events
 * of type 1 or 2 reload the counts. The two rows open the coupon list and coupon validation
 * screens.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.TokenUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class CardVoucherActivity extends BaseActivity implements View.OnClickListener,RequestCallback {
	private TextView titleView;
	private RelativeLayout faxingCardLayout;
	private RelativeLayout verifyCardLayout;
	private TextView faxingNumberView;
	private TextView receiveNumberView;
	private TextView verifyNumberView;
	private ApiClient apiClient;
	private String totalOnsell;
	private String totalVerified;
	private String totalUsed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_voucher);
		initViews();
        initData();
		ExitApplication.getInstance().addActivity(this);
		// Registered after initData, so apiClient already exists when the first event reaches
		// onEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from calling requestCouponCount on a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	private void initData() {
		apiClient = new ApiClient(this);
		TokenUtils.restoreUserToken(this);
		apiClient.requestCouponCount(1);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("优惠券");
		findViewById(R.id.public_ll_return).setOnClickListener(this);
		faxingCardLayout = (RelativeLayout)findViewById(R.id.rl_faxing_card);
		faxingCardLayout.setOnClickListener(this);
		verifyCardLayout = (RelativeLayout)findViewById(R.id.rl_yanzheng_card);
		verifyCardLayout.setOnClickListener(this);
		faxingNumberView = (TextView)findViewById(R.id.tv_faxing_number);
		receiveNumberView = (TextView)findViewById(R.id.tv_lingqu_number);
		verifyNumberView = (TextView)findViewById(R.id.tv_yanzheng_number);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()){
		case R.id.public_ll_return:
			finish();
			break;
		case R.id.rl_faxing_card:
			startActivity(new Intent(this,CouponActivity.class));
			break;
		case R.id.rl_yanzheng_card:
			startActivity(new Intent(this,ValidateCouponActivity.class));
			break;
		}
	}

	@Override
	public void onAfinalFail() {

	}

	@Override
	public void onExecuteSuccess(int what, String returnString, String url) {
		if (what == 1) {
		try {
				JSONObject json = new JSONObject(returnString);
				// All three keys are read before any view is set, so if one is missing getString
				// throws and no counter changes.
				totalOnsell = json.getString("total_onsell_num");
				totalVerified = json.getString("total_verified_num");
				totalUsed = json.getString("total_used_num");
				// An empty value keeps the text the view already shows.
				if (!TextUtils.isEmpty(totalOnsell)) {
					faxingNumberView.setText(totalOnsell);
				}
				if (!TextUtils.isEmpty(totalVerified)) {
					verifyNumberView.setText(totalVerified);
				}
				if (!TextUtils.isEmpty(totalUsed)) {
					// total_used_num fills the tv_lingqu_number view.
					receiveNumberView.setText(totalUsed);
				}
		} catch (JSONException e) {
				e.printStackTrace();
		}
		}
	}
	/**
	 * Failures are ignored, so the counters keep their last values.
	 */
	@Override
	public void onExecuteFail(int what, String error_msg) {
		
	}

	/**
	 * EventBus calls this by its method name; types 1 and 2 both reload the counts with request id
	 * 1, so the reply lands in the same branch as the first load.
	 */
	public void onEvent(CouponUpdateBean bean) {
		if (bean.type == 1) {
			Log.v("debug", "onEvent:requestCouponCount");
			apiClient.requestCouponCount(1);
		}
		if (bean.type == 2) {
			Log.v("debug", "onEvent:requestCouponCount");
			apiClient.requestCouponCount(1);
		}
	}
}

/*
 * Edits three member promotions: reward (送金币), rebate (返现) and discount (折扣). Each has an on/off
 * checkbox and its own numbers. On start the form is filled from values cached in static
 * AppConstants fields, then loadPromotionSettings with request code 2 fetches the server copy,
 * writes it into those fields and refills the form. Saving validates each enabled promotion,
 * builds one JSON object per promotion and sends all three with request code 1. On success it
 * shows a toast, requests the settings again and closes the screen.
 */
package com.store.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  会员专享活动设置（送金币、返现、折扣）
 */
public class DeductionActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

	private ImageView returnView;
	private TextView titleView;

	private EditText etReward1;
	private EditText etReward2;
	private EditText etRebate1;
	private EditText etRebate2;
	private EditText etDiscount;
	private Button btnSave;
	private ApiClient presenter;
	private CheckBox cbReward;
	private CheckBox cbRebate;
	private CheckBox cbDiscount;
	/**
	 * Sent as each promotion's status, "enable" or "disable"; submit sets each one from its
	 * checkbox before validating that promotion.
	 */
	String rewardStatus = "disable";
	String rebateStatus = "disable";
	String discountStatus = "disable";

	/**
	 * 初始化控件
	 */
	private void initViews() {
		returnView = (ImageView) this.findViewById(R.id.public_ll_return);
		returnView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeductionActivity.this.finish();
			}
		});

		titleView = (TextView)findViewById(R.id.tvTitle);
		titleView.setText("会员专享");

		etReward1 = (EditText)findViewById(R.id.et_1);
		etReward2 = (EditText)findViewById(R.id.et_1_2);
		etRebate1 = (EditText)findViewById(R.id.et_2);
		etRebate2 = (EditText)findViewById(R.id.et_2_2);
		etDiscount = (EditText)findViewById(R.id.et3);
		btnSave = (Button)findViewById(R.id.btn_deduction_save);
		btnSave.setOnClickListener(this);

		cbReward = (CheckBox)findViewById(R.id.cb_reward);
		cbRebate = (CheckBox)findViewById(R.id.cb_rebate);
		cbDiscount = (CheckBox)findViewById(R.id.cb_discount);

	}

	/**
	 * A box is ticked only when its cached status equals "enable": reward reads alipayFlag, rebate
	 * reads unionPayFlag, and discount reads balancePayFlag.
	 */
	private void loadSettings() {
		if (AppConstants.alipayFlag.equals("enable")) {
			cbReward.setChecked(true);
		} else {
			cbReward.setChecked(false);
		}
		if (AppConstants.unionPayFlag.equals("enable")) {
			cbRebate.setChecked(true);
		} else {
			cbRebate.setChecked(false);
		}
		if (AppConstants.balancePayFlag.equals("enable")) {
			cbDiscount.setChecked(true);
		} else {
			cbDiscount.setChecked(false);
		}
		// These are the same AppConstants fields onExecuteSuccess fills: storeId/areaId hold the
		// reward pair, areaName/cityId hold the rebate pair, and shopId holds the discount.
		etReward1.setText(AppConstants.storeId);
		etReward2.setText(AppConstants.areaId);
		etRebate1.setText(AppConstants.areaName);
		etRebate2.setText(AppConstants.cityId);
		etDiscount.setText(AppConstants.shopId);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btn_deduction_save :

				submit();

				break;
			default:
				break;

		}

	}

	/**
	 * Checked promotions are validated in order reward, rebate, discount, and the first failure
	 * returns with a toast before anything is sent. Unchecked ones skip validation, but their
	 * field values still go out with status "disable".
	 */
	public void submit( ) {
		if (cbReward.isChecked()) {
			rewardStatus = "enable";

			if (TextUtils.isEmpty(etReward1.getText().toString().trim())
					|| TextUtils.isEmpty(etReward2.getText().toString().trim())) {
				ToastUtils.showToast(DeductionActivity.this, "请输入满送规则");
				return;
			}
			// Both values are compared as decimals. For example, amount 100 with promotion 30
			// passes, but promotion 150 against amount 100 is refused as more than 1:1.
			BigDecimal amount;
			BigDecimal promotion;
			try {
				// Text such as "abc" or "1.2.3" makes the BigDecimal constructor throw
				// NumberFormatException, which gets the same toast as an empty field.
				amount = new BigDecimal(etReward1.getText().toString().trim());
				promotion = new BigDecimal(etReward2.getText().toString().trim());
			} catch (NumberFormatException e) {
				ToastUtils.showToast(DeductionActivity.this, "请输入满送规则");
				return;
			}

			// compareTo ignores scale, so "100" and "100.00" compare equal, and equal values pass;
			// only a strictly larger promotion is refused.
			if (promotion.compareTo(amount) > 0) {
				ToastUtils.showToast(DeductionActivity.this, "赠送金币比例不能大于1：1");
				return;
			}
		} else {
			rewardStatus = "disable";
		}

		if (cbRebate.isChecked()) {

			rebateStatus = "enable";
			if (TextUtils.isEmpty(etRebate1.getText().toString().trim())
					|| TextUtils.isEmpty(etRebate2.getText().toString().trim())) {
				ToastUtils.showToast(DeductionActivity.this, "请输入满返规则");
				return;
			}
			// The rebate pair goes through the same empty, number and ratio checks as the reward
			// pair.
			BigDecimal amount;
			BigDecimal promotion;
			try {
				amount = new BigDecimal(etRebate1.getText().toString().trim());
				promotion = new BigDecimal(etRebate2.getText().toString().trim());
			} catch (NumberFormatException e) {
				ToastUtils.showToast(DeductionActivity.this, "请输入满返规则");
				return;
			}

			if (promotion.compareTo(amount) > 0) {
				ToastUtils.showToast(DeductionActivity.this, "返现金额不能大于1：1");
				return;
			}
		} else {
			rebateStatus = "disable";
		}

		if (cbDiscount.isChecked()) {
			discountStatus = "enable";
			if (TextUtils.isEmpty(etDiscount.getText().toString().trim())) {
				ToastUtils.showToast(DeductionActivity.this, "请输入百分比折扣");
				return;
			}
			int discount;
			try {
				// Only whole numbers parse, so "85" passes and "8.5" is refused; the only range
				// check is the upper bound, so 100 passes and 101 fails.
				discount = Integer.parseInt(etDiscount.getText().toString().trim());
			} catch (NumberFormatException e) {
				ToastUtils.showToast(DeductionActivity.this, "请输入百分比折扣");
				return;
			}

			if (discount > 100) {
				ToastUtils.showToast(DeductionActivity.this, "折扣不能大于100");
				return;
			}
		} else {
			discountStatus = "disable";
		}

		try {
			JSONObject paramsReward = new JSONObject();
			paramsReward.put("activity", "reward");
			// Each promotion object carries activity, stores_id taken from MainActivity.member_id,
			// amount, promotion, status and remark.
			paramsReward.put("stores_id", MainActivity.member_id);

			// Blank fields are sent as "0"; for example, a disabled reward with empty inputs goes
			// out as amount "0", promotion "0", status "disable".
			if (TextUtils.isEmpty("" + etReward1.getText().toString().trim())) {
				paramsReward.put("amount", "0");
			} else {
				paramsReward.put("amount", "" + etReward1.getText().toString().trim());
			}

			if (TextUtils.isEmpty("" + etReward2.getText().toString().trim())) {
				paramsReward.put("promotion", "0");
			} else {
				paramsReward.put("promotion", "" + etReward2.getText().toString().trim());
			}

			paramsReward.put("status", rewardStatus);
			paramsReward.put("remark", "送金币");

			// 返现
			JSONObject params = new JSONObject();
			params.put("activity", "rebate");
			params.put("stores_id", MainActivity.member_id);
			if (TextUtils.isEmpty("" + etRebate1.getText().toString().trim())) {
				params.put("amount", "0");
			} else {
				params.put("amount", "" + etRebate1.getText().toString().trim());
			}
			if (TextUtils.isEmpty("" + etRebate2.getText().toString().trim())) {
				params.put("promotion", "0");
			} else {
				params.put("promotion", "" + etRebate2.getText().toString().trim());
			}
			params.put("status", rebateStatus);
			params.put("remark", "返现金");

			// 打折
			JSONObject params2 = new JSONObject();
			params2.put("activity", "discount");
			params2.put("stores_id", MainActivity.member_id);
			// Discount always sends amount "1", and its percentage goes in promotion.
			params2.put("amount", "1");
			if (TextUtils.isEmpty("" + etDiscount.getText().toString().trim())) {
				params2.put("promotion", "0");
			} else {
				params2.put("promotion", "" + etDiscount.getText().toString().trim());
			}
			params2.put("status", discountStatus);
			params2.put("remark", "折扣");

			// All three objects are sent in one request under code 1.
			presenter.savePromotionSettings(1, paramsReward, params, params2);

		} catch ( Exception e) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.layout_deduction );

		initViews(); // 初始化控件
		// The cached values fill the form at once, before the server reply arrives.
		loadSettings();

		presenter = new ApiClient(this);
		// Its reply, under code 2, overwrites the AppConstants fields and calls loadSettings
		// again.
		presenter.loadPromotionSettings(2); // 刷新设置信息


		Log.v("deduction", "SettingData.moreRebate:" + AppConstants.areaName);
		Log.v("deduction", "SettingData.moreRebateData:" + AppConstants.cityId);
		Log.v("deduction", "SettingData.moreReward:" + AppConstants.storeId);
		Log.v("deduction", "SettingData.moreRewardData:" + AppConstants.areaId);
		Log.v("deduction", "SettingData.discount:" + AppConstants.shopId);
		Log.v("deduction", "SettingData.rebateStatus:" + AppConstants.unionPayFlag);
		Log.v("deduction", "SettingData.rewardStatus:" + AppConstants.alipayFlag);
		Log.v("deduction", "SettingData.discountStatus:" + AppConstants.balancePayFlag);
	}

	@Override
	public void onAfinalFail() {
	}

	@Override
	public void onExecuteSuccess(int requestCode, String result, String message) {
		if (requestCode == 1) {
			ToastUtils.showToast(DeductionActivity.this, "提交成功");

			// The settings reload is requested before the screen closes.
			presenter.loadPromotionSettings(2);
			finish();

		} else if (requestCode == 2) {
			try {
				// The reply is a JSON array of objects keyed by "activity"; names other than the
				// three are skipped, and a repeated name overwrites the earlier values.
				JSONArray ja = new JSONArray( result );
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					String activity = jo.getString("activity");
					if (activity.equals("rebate")) {
						// 返现活动的购买金额
						AppConstants.areaName = jo.getString("amount");
						// 返现活动的返现金额
						AppConstants.cityId = jo.getString("promotion");
						// 返现活动的开启/关闭状态
						AppConstants.unionPayFlag = jo.getString("status");
					}
					if (activity.equals("discount")) {
						// 打折活动的折扣
						AppConstants.shopId = jo.getString("promotion");
						// 打折活动的开启/关闭状态
						AppConstants.balancePayFlag = jo.getString("status");
					}
					if (activity.equals("reward")) {
						// 会员专享送金币的购买金额
						AppConstants.storeId = jo.getString("amount");
						// 会员专享送金币的赠送金额
						AppConstants.areaId = jo.getString("promotion");
						// 会员专享送金币的开启/关闭状态
						AppConstants.alipayFlag = jo.getString("status");
					}
				}
			} catch (Exception e) {
			}

			// Runs even when parsing stopped part-way, so the form shows whatever fields were
			// updated before the error.
			loadSettings();
		}
	}

	@Override
	public void onExecuteFail(int requestCode, String errorMsg) {
		// The server message is shown; the form and cached settings are left unchanged.
		ToastUtils.showToast(DeductionActivity.this, errorMsg);
	}
}

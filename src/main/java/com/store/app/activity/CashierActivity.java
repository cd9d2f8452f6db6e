/*
 * Runs the cashier screen. A cart kept in the public static goodsListBeanList is shown through a
 * CartAdapter, and the static handler refreshes the list and recomputes the static total whenever
 * a message arrives. One container swaps among the keyboard, scan and goods-picker fragments by a
 * rotating counter. Checkout sends the formatted total to SumNewActivity, and on start the
 * promotion settings are fetched and copied into static AppConstants fields.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.CartAdapter;
import com.store.app.bean.GoodsListBean;
import com.store.app.fragment.GoodsFragment;
import com.store.app.fragment.KeyboardFragment;
import com.store.app.fragment.ScanFragment;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品收银主界面
 */
public class CashierActivity extends FragmentActivity implements View.OnClickListener, RequestCallback {
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private Fragment keyboardFragment;
	private Fragment scanFragment;
	private Fragment goodsFragment;
	/**
	 * Starts at 4, so the first switch gives 4 % 3 = 1, the scan fragment, because the keyboard is
	 * already shown; after that come 2 for goods, 0 for keyboard, and so on.
	 */
	private int switchIndex = 4;// 切换标志
	private LinearLayout rootLayout;
	private TextView cancelButton;
	/**
	 * Static, so it outlives any one instance; onCreate and the cancel button empty it.
	 */
	public static List<GoodsListBean> goodsListBeanList = new ArrayList<GoodsListBean>();
	private static ListView goodsList;
	private static CartAdapter goodsAdapter;
	private static TextView priceText;
	/**
	 * Rebuilt from zero by updateTotal and read on checkout.
	 */
	private static double totalPrice;
	private TextView changeButton;
	private static TextView settingText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.addmerchandise);

		// initFragment looks up the switch button, so it must run after setContentView.
		initFragment();
		initView();
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frag, keyboardFragment);
		fragmentTransaction.commitAllowingStateLoss();
		// The static cart may still hold items from an earlier visit, so it is emptied and the
		// list and total are refreshed.
		goodsListBeanList.clear();
		handler.sendEmptyMessage(1);

		// reqType 1 routes the reply to onExecuteSuccess, which fills the promotion constants.
		new ApiClient(this).loadPromotionSettings(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		goodsList = (ListView) findViewById(R.id.listcommodity);
		// The adapter is bound to the shared static list, so changes made elsewhere show after a
		// handler message.
		goodsAdapter = new CartAdapter(this, goodsListBeanList);
		goodsList.setAdapter(goodsAdapter);
		priceText = (TextView) findViewById(R.id.pay_money);

		findViewById(R.id.pay_affirm).setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.pay_cancel);
		cancelButton.setOnClickListener(this);
		findViewById(R.id.public_ll_return).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText("收银台");

		findViewById(R.id.public_ll_right).setOnClickListener(this);
		settingText = (TextView) findViewById(R.id.public_tv_right);
		settingText.setText("设置");
		settingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(CashierActivity.this, DeductionActivity.class);
				startActivity(settingIntent);
			}
		});
	}

	public void initFragment() {
		goodsFragment = new GoodsFragment();
		keyboardFragment = new KeyboardFragment();
		scanFragment = new ScanFragment();
		changeButton = (TextView) findViewById(R.id.addmerchan_ll_change);
		changeButton.setOnClickListener(this);
	}

	public void replaceFragment() {
		// The counter only grows, so its remainder cycles the fragments keyboard, scan, goods, and
		// the button image follows the fragment shown.
		switch (switchIndex % 3) {
		case 0:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frag, keyboardFragment);
			fragmentTransaction.commitAllowingStateLoss();
			changeButton.setBackgroundResource(R.drawable.icon_change_input1);
			break;
		case 1:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frag, scanFragment);
			fragmentTransaction.commitAllowingStateLoss();
			changeButton.setBackgroundResource(R.drawable.icon_change_scan1);
			break;
		case 2:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frag, goodsFragment);

			fragmentTransaction.commitAllowingStateLoss();
			changeButton.setBackgroundResource(R.drawable.icon_change_select1);
			break;
		default:
			Log.v("applog", "点击了，非正常数字");
			break;
		}

		switchIndex++;
	}

	@Override
	public void finish() {
		Log.v("applog", "收银页面finish");
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_ll_return:
			finish();
			break;

		case R.id.pay_affirm:
			if (!CommonUtils.isFastClick()) {
				if (totalPrice != 0) {
					Intent intent = new Intent();
					// The 2000 cap is checked on the same formatted value that is sent as
					// price_original.
					double price = Double.parseDouble(NumberUtils.formatDecimal(totalPrice + ""));
					intent.putExtra("price_original", NumberUtils.formatDecimal(totalPrice + ""));
					if (price > 2000.0) {
						Toast.makeText(this, "结算金额不能大于2000！", Toast.LENGTH_SHORT).show();
						return;
					}
					Log.v("applog", "结算时候的金额：" + price);
					intent.setClass(this, SumNewActivity.class);
					startActivity(intent);

					// After checkout starts, the keyboard fragment is restored and the counter is
					// reset to 4, so the next switch again goes to scan.
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.frag, keyboardFragment);
					fragmentTransaction.commitAllowingStateLoss();
					changeButton.setBackgroundResource(R.drawable.icon_change_input1);
					switchIndex = 4;
				} else {
					Toast.makeText(this, "金额不能为0", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.pay_cancel:
			goodsListBeanList.clear();
			handler.sendEmptyMessage(1);
			break;
		case R.id.addmerchan_ll_change:
			Log.v("applog", "开始切换:" + switchIndex % 3);
			replaceFragment();
			break;
		}
	}

	/**
	 * Static and public, so it can be reached without an activity instance; code 1 also scrolls to
	 * the last row, while code 2 only refreshes.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.v("applog", "刷新适配器");
				if (goodsAdapter != null) {
					goodsAdapter.notifyDataSetChanged();
				}
				updateTotal();
				goodsList.setSelection(goodsAdapter.getCount() - 1);
				break;
			case 2:
				if (goodsAdapter != null) {
					goodsAdapter.notifyDataSetChanged();
				}
				updateTotal();
				break;
			}
		}
	};

	/**
	 * Sums price times count over the cart, e.g. 3.5 x 2 plus 1.25 x 1 gives 8.25, then shows it
	 * formatted; each price must be a numeric string or parseDouble throws.
	 */
	private static void updateTotal() {
		totalPrice = 0;
		for (int i = 0; i < goodsListBeanList.size(); i++) {
			GoodsListBean goodsListBean = goodsListBeanList.get(i);
			totalPrice = totalPrice + Double.parseDouble(goodsListBean.getPrice()) * goodsListBean.getCount();
		}
		String price = NumberUtils.formatDecimal(totalPrice + "");
		priceText.setText(price + "");
		Log.v("applog", "allPrice:" + price);
	}

	@Override
	public void onAfinalFail() {
	}

	@Override
	public void onExecuteSuccess(int reqType, String data, String url) {
		// Handles the reply to loadPromotionSettings(1), an array of objects keyed by activity.
		// Rebate and reward supply amount, promotion and status, and discount supplies promotion
		// and status. Other activities are skipped, and a JSON error stops the loop, keeping the
		// values already set.
		switch (reqType) {
		case 1:
			try {
				JSONArray datas = new JSONArray(data);
				for (int i = 0; i < datas.length(); i++) {
					JSONObject object = datas.getJSONObject(i);
					String activity = object.getString("activity");
					if (activity.equals("rebate")) {
						AppConstants.rebateThreshold = object.getString("amount");
						AppConstants.rebateValue = object.getString("promotion");
						AppConstants.rebateStatus = object.getString("status");
					}
					if (activity.equals("discount")) {
						AppConstants.discountPromotion = object.getString("promotion");
						AppConstants.discountStatus = object.getString("status");
					}
					if (activity.equals("reward")) {
						AppConstants.rewardThreshold = object.getString("amount");
						AppConstants.rewardValue = object.getString("promotion");
						AppConstants.rewardStatus = object.getString("status");
					}
				}
			} catch (Exception e) {
			}
			break;

		}
	}

	@Override
	public void onExecuteFail(int reqType, String msg) {
	}

}

/*
 * Pays for a balance recharge of the "money" extra through Alipay or WeChat. Submit asks the
 * server for a recharge order: the reply for request id 3 carries Alipay parameters that the
 * handler passes to AlipayTask, and the reply for id 2 fills a PayOrderInfo that the handler sends
 * with WxPayRequest. Success can come as an Alipay callback, a reply for id 1 or a "FINISH"
 * broadcast. Each posts handler message 2, which shows a toast, reloads the balance (id 4), posts
 * CouponGoCashBean(1) and finishes. The balance reply updates StoreInfoLoader's static fields and
 * posts CouponGoCashBean(2).
 */
package com.store.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.CouponGoCashBean;
import com.store.app.pay.alipay.AlipayCallback;
import com.store.app.pay.alipay.AlipayOrder;
import com.store.app.pay.alipay.AlipayTask;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.wxapi.PayOrderInfo;
import com.store.app.wxapi.WxPayRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 结算支付页面
 */
public class BalancePaymentActivity extends BaseActivity implements
		RequestCallback, AlipayCallback {

	private String money;
	private TextView moneyView;
	private TextView submitButton;
	private RelativeLayout alipayOption;
	private RelativeLayout wechatOption;
	private ImageView alipayCheck;
	private ImageView wechatCheck;
	/**
	 * Starts as Alipay; the two option rows switch it and swap the check images.
	 */
	private int payType = 2;// 支付方式；ali 2;wechat 3;
	private AlipayOrder alipayOrder;
	private PayOrderInfo wechatOrder;
	private String orderNo;
	/**
	 * Listens for the "FINISH" action; registered in onCreate and unregistered in onDestroy.
	 */
	private FinishReceiver finishReceiver;
	private TextView titleView;
	private ApiClient payApi;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().addActivity(this);
		payApi = new ApiClient(this);
		money = getIntent().getStringExtra("money");
		setContentView(R.layout.activity_balancepayment);
		initViews();
		showMoney();
		bindClicks();
		finishReceiver = new FinishReceiver();
		// From API 33 a receiver registered at runtime must say whether it is exported;
		// RECEIVER_NOT_EXPORTED limits "FINISH" to broadcasts from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(finishReceiver, new IntentFilter("FINISH"), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(finishReceiver, new IntentFilter("FINISH"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	@Override
	public void finish() {
		// Closes any progress dialog first, so every exit path, message 2 included, leaves no
		// dialog on a finished window.
		dismissProgressDialog();
		super.finish();
	}

	private void bindClicks() {
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastClick filters repeated taps so one press does not create several recharge
				// orders.
				if (!CommonUtils.isFastClick()) {
					if (payType == 2) {
						// Request ids: 3 for Alipay with pay code "ZFFS_01", 2 for WeChat with
						// "ZFFS_02"; onExecuteSuccess dispatches on these ids.
						payApi.createRechargeOrder(3, "ZFFS_01", money);
					} else if (payType == 3) {
						if (CommonUtils.isWeChatAvailable(BalancePaymentActivity.this)) {
							payApi.createRechargeOrder(2, "ZFFS_02", money);
						} else {
							showToast("尚未安装微信,请检查您的手机");
						}
					}
				}
			}
		});

		findViewById(R.id.public_ll_return).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 支付选择；默认支付宝支付
		alipayOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = 2;
				alipayCheck.setBackgroundResource(R.drawable.pay_circle);
				wechatCheck.setBackgroundResource(R.drawable.pay_circle_gray);
			}
		});
		wechatOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = 3;
				alipayCheck.setBackgroundResource(R.drawable.pay_circle_gray);
				wechatCheck.setBackgroundResource(R.drawable.pay_circle);
			}
		});
	}

	private void showMoney() {
		moneyView.setText(money);
	}

	private void initViews() {
		moneyView = (TextView) findViewById(R.id.tv_money);
		submitButton = (TextView) findViewById(R.id.submit);
		alipayOption = (RelativeLayout) findViewById(R.id.pay_relat2);
		wechatOption = (RelativeLayout) findViewById(R.id.pay_relat3);
		alipayCheck = (ImageView) findViewById(R.id.pay_check_2);
		wechatCheck = (ImageView) findViewById(R.id.pay_check_3);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("余额充值");
	}

	@Override
	public void onAlipaySuccess() {
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onAlipayFail() {
		Log.v("applog", "支付宝支付失败");
	}

	@Override
	public void onAfinalFail() {
	}

	@Override
	public void onExecuteSuccess(int method, String jsonStr, String msg) {
		// A reply for request id 1 is treated as a finished payment, the same as the Alipay and
		// broadcast paths.
		if (method == 1) {
			handler.sendEmptyMessage(2);
		} else if (method == 2) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				Log.v("applog", "微信生成订单成功:" + orderNo);
				wechatOrder = new PayOrderInfo();
				// If any key is missing, getString throws and the empty catch ends handling before
				// message 4, so WeChat pay is never started.
				wechatOrder.setExtra(json.getString("transaction_no"));
				wechatOrder.setTimeStamp(json.getString("timestamp"));
				wechatOrder.setSign(json.getString("sign"));
				wechatOrder.setPartnerId(json.getString("partnerid"));
				wechatOrder.setPackageValue(json.getString("package"));
				wechatOrder.setNonceStr(json.getString("noncestr"));
				wechatOrder.setAppId(json.getString("appid"));
				wechatOrder.setPrepayId(json.getString("prepayid"));
				handler.sendEmptyMessage(4);
			} catch (Exception e) {
			}
		} else if (method == 3) {//支付宝
			try {
				JSONObject json = new JSONObject(jsonStr);
				alipayOrder = new AlipayOrder();
				alipayOrder.setAlipayParams(json.getString("alipay_params"));
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
			}
		}else if(method == 4){
			try {
				Log.v("applog", "查询资产信息成功");
				JSONObject json = new JSONObject(jsonStr);
				// voucher_balance must be an integer string and cash_balance a decimal string; a
				// parse failure skips all the static updates and message 3.
				int voucherBalance = Integer.parseInt(json.getString("voucher_balance"));
				double cashBalance = Double.parseDouble(json.getString("cash_balance"));
				// These are static fields shared across screens;
				// BalanceRechargeActivity.showWallet reads cashBalance for its display.
				StoreInfoLoader.cashBalance = cashBalance;
				StoreInfoLoader.voucherBalance = voucherBalance;
				StoreInfoLoader.goldBalance = json.getString("gold");
				handler.sendEmptyMessage(3);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onExecuteFail(int method, String msg) {
		ToastUtils.showToast(this, msg);
	}

	private class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Any "FINISH" broadcast counts as a successful payment.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Message numbers: 1 starts Alipay, 2 handles success, 3 announces the refreshed balance, 4
	 * starts WeChat pay, and 5, 7, 8 and 9 show error toasts; 8 needs a non-null msg.obj.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				new AlipayTask(BalancePaymentActivity.this, alipayOrder,
						BalancePaymentActivity.this).pay();
				break;
			case 2:
				dismissProgressDialog();
				Toast.makeText(BalancePaymentActivity.this, "余额充值成功！",
						Toast.LENGTH_LONG).show();
				payApi.loadBalance(4);
				// Type 1 makes BalanceRechargeActivity finish as well, so the user also leaves the
				// amount entry screen.
				EventBus.getDefault().post(new CouponGoCashBean(1));
				finish();
				break;
			case 3:
				EventBus.getDefault().post(new CouponGoCashBean(2));
				break;
			case 4:
				Log.v("applog", "开启微信支付");
				// Skips the request when no WeChat order has been built.
				if (wechatOrder != null) {
					WxPayRequest payreq = new WxPayRequest(BalancePaymentActivity.this,
							wechatOrder);
					payreq.send();
				}
				break;
			case 5:
				showToast("微信支付失败,网络波动");
				break;
			case 7:
				dismissProgressDialog();
				showToast("网络不通，支付失败");
				break;
			case 8:
				showToast(msg.obj.toString());
				break;
			case 9:
				showToast("微信支付失败,网络不通");
				break;

			default:
				break;
			}
		}
	};
}

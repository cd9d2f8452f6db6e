/*
 * Takes payment for a cash top-up of a member's account. The intent supplies the phone, amount and
 * member id, and the user picks one of three payment methods. Submitting either spends the store's
 * cash balance through ApiClient, or starts a RechargeThread that asks the finance service for an
 * Alipay or WeChat order. Worker threads store their results in fields and post codes to the
 * handler, which launches the payment SDK, shows errors or closes the screen. Alipay success,
 * balance recharge success and a FINISH broadcast each close the screen and post
 * CouponGoCashBean(1) on EventBus.
 */
package com.store.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.CouponGoCashBean;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.pay.alipay.AlipayCallback;
import com.store.app.pay.alipay.AlipayOrder;
import com.store.app.pay.alipay.AlipayTask;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.wxapi.PayOrderInfo;
import com.store.app.wxapi.WxPayRequest;

import de.greenrobot.event.EventBus;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CashPaymentActivity extends BaseActivity implements RequestCallback, AlipayCallback {
	private String amount;
	private String memberId;
	private String phone;
	private TextView moneyText;
	private TextView phoneText;
	private RelativeLayout balanceOption;
	private RelativeLayout alipayOption;
	private RelativeLayout wechatOption;
	private TextView balanceText;
	private ImageView balanceCheck;
	private ImageView alipayCheck;
	private ImageView wechatCheck;
	private TextView submitButton;
	private ApiClient paymentService;
	private LogoutUtils loginHelper;
	private FinishReceiver finishReceiver;
	/**
	 * Starts at 2, so submitting without tapping an option takes the Alipay path.
	 */
	private int payType = 2;// 1是零钱支付，2是支付宝支付，3是微信支付
	/**
	 * Filled by RechargeThread on its worker thread before it posts message 4; the handler skips
	 * the WeChat launch while this is null.
	 */
	private PayOrderInfo wechatPay;
	/**
	 * Set by RechargeThread before it posts message 1, which hands it to AlipayTask.
	 */
	private AlipayOrder alipayPay;
	private TextView titleText;
	/**
	 * Raw data string of the last successful recharge response, kept after it is parsed.
	 */
	private String responseData;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);
		loginHelper = new LogoutUtils(this);
		paymentService = new ApiClient(this);

		// The extras are read before the views are filled, because initData shows phone and
		// amount.
		phone = this.getIntent().getStringExtra("phone");
		amount = this.getIntent().getStringExtra("money");
		memberId = this.getIntent().getStringExtra("member_id");

		setContentView(R.layout.activity_cashpayment);
		initViews();
		initData();
		bindListeners();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregisterReceiver throws for a receiver that is not registered.
		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter("FINISH"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	/**
	 * 在finish前解除dialog引用
	 */
	public void finish() {
		dismissProgressDialog();
		super.finish();
	}

	/**
	 * Wires the submit button to the payment path for the current payType, and makes each option
	 * row set payType and swap the selected and grey circle images.
	 */
	private void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastClick()) {
					if (payType == 1) {
						// The cached balance double becomes a string, for example 50.0 becomes
						// "50.0", and is compared with the amount string; otherwise a toast asks
						// for another method.
						if (NumberUtils.isGreaterOrEqual("" + StoreInfoLoader.cashBalance, amount)) {
							showConfirmDialog("", "确定为" + phone + "充值" + amount + "元 ?", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showProgressDialog("", "支付中...", true);
									// The request goes out only when both the logged-in member id
									// and the target member id are present; its reqType 1 returns
									// through onExecuteSuccess as handler message 2.
									if (!TextUtils.isEmpty(MainActivity.member_id) && !TextUtils.isEmpty(memberId)) {
										paymentService.rechargeCash(1, amount, MainActivity.member_id, memberId);
									}
								}
							});
						} else {
							Toast.makeText(CashPaymentActivity.this, "零钱余额不足,请选择其他支付方式！", Toast.LENGTH_SHORT).show();
						}
					} else if (payType == 2) {
						// RechargeThread numbers Alipay and WeChat as 1 and 2, not with payType's
						// 2 and 3.
						new RechargeThread(1).start();
					} else if (payType == 3) {
						// WeChat is only tried when CommonUtils reports it available; otherwise a
						// toast is shown and no order is created.
						if (CommonUtils.isWeChatAvailable(CashPaymentActivity.this)) {

							new RechargeThread(2).start();
						} else {
							showToast("尚未安装微信,请检查您的手机");
						}
					}
				}
			}
		});
		findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		balanceOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payType = 1;
				balanceCheck.setBackgroundResource(R.drawable.pay_circle);
				alipayCheck.setBackgroundResource(R.drawable.pay_circle_gray);
				wechatCheck.setBackgroundResource(R.drawable.pay_circle_gray);
			}
		});
		alipayOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				payType = 2;
				balanceCheck.setBackgroundResource(R.drawable.pay_circle_gray);
				alipayCheck.setBackgroundResource(R.drawable.pay_circle);
				wechatCheck.setBackgroundResource(R.drawable.pay_circle_gray);
			}
		});
		wechatOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payType = 3;
				balanceCheck.setBackgroundResource(R.drawable.pay_circle_gray);
				alipayCheck.setBackgroundResource(R.drawable.pay_circle_gray);
				wechatCheck.setBackgroundResource(R.drawable.pay_circle);
			}
		});
	}

	private void initData() {
		phoneText.setText(phone);
		moneyText.setText(amount);
		// 余额数据
		String couponBalance = "" + StoreInfoLoader.cashBalance;
		if (!TextUtils.isEmpty(couponBalance)) {
			balanceText.setText(couponBalance);
		}
	}

	private void initViews() {
		phoneText = (TextView) findViewById(R.id.tv_phone);
		moneyText = (TextView) findViewById(R.id.tv_money);
		submitButton = (TextView) findViewById(R.id.submit);
		balanceOption = (RelativeLayout) findViewById(R.id.pay_relat1);
		alipayOption = (RelativeLayout) findViewById(R.id.pay_relat2);
		wechatOption = (RelativeLayout) findViewById(R.id.pay_relat3);
		balanceText = (TextView) findViewById(R.id.yuer);
		balanceCheck = (ImageView) findViewById(R.id.pay_check_1);
		alipayCheck = (ImageView) findViewById(R.id.pay_check_2);
		wechatCheck = (ImageView) findViewById(R.id.pay_check_3);
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText("零钱充值");
	}

	/**
	 * Fetches the member's assets from the finance service on a worker thread, writes the cash,
	 * voucher and gold balances into StoreInfoLoader's static fields, then posts message 3 so the
	 * handler shows the new cash balance.
	 */
	public class QueryBalanceThread extends Thread {
		@Override
		public void run() {
			try {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("app_token", MainActivity.app_token));
				JSONObject paramsJson = new JSONObject();
				paramsJson.put("member_id", "" + MainActivity.member_id);

				params.add(new BasicNameValuePair("params", paramsJson.toString()));
				params.add(new BasicNameValuePair("service", "finance.memberAssetFind"));
				// The signature covers the three parameters already added and is appended last, so
				// it does not sign itself.
				String sig = HttpRequestUtil.signRequest(params);
				params.add(new BasicNameValuePair("sign", sig));
				JSONObject json = HttpRequestUtil.postForm(params, StoreInfoLoader.serverUrl + "/openapi/finance");
				if (json.getString("rsp_code").equals("succ")) {
					Log.v("applog", "查询余额信息成功:" + json.getString("data"));
					JSONObject userJson = new JSONObject(json.getString("data"));
					// voucher_balance is parsed before any static field is written, so a
					// non-integer value throws into the catch with no balance changed.
					int temp = Integer.parseInt(userJson.getString("voucher_balance"));
					StoreInfoLoader.cashBalance = Double.parseDouble(userJson.getString("cash_balance"));
					StoreInfoLoader.voucherBalance = temp;
					StoreInfoLoader.goldBalance = userJson.getString("gold");
					Log.v("applog", "查询到的金币：" + StoreInfoLoader.goldBalance);
					Log.v("applog", "Stores.voucher_balance:" + StoreInfoLoader.voucherBalance);
					handler.sendEmptyMessage(3);
				} else {
					if (loginHelper.logoutOnTokenError(json)) {
					}
					Log.v("applog", "查询余额信息失败");
				}
			} catch (Exception e) {
				Log.v("applog", "网络不通");
			}
		}
	}

	/**
	 * Runs on the thread that created the activity and turns the codes posted by worker threads
	 * and onExecuteSuccess into UI work.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// alipayPay was assigned by RechargeThread before this code was posted.
				new AlipayTask(CashPaymentActivity.this, alipayPay, CashPaymentActivity.this).pay();
				break;
			case 2:
				dismissProgressDialog();
				Toast.makeText(CashPaymentActivity.this, "零钱充值成功！", Toast.LENGTH_LONG).show();
				// The refresh thread still updates the shared StoreInfoLoader balances, even
				// though this screen finishes right after.
				new QueryBalanceThread().start();
				finish();
				EventBus.getDefault().post(new CouponGoCashBean(1));
				break;
			case 3:
				balanceText.setText(StoreInfoLoader.cashBalance + "");
				break;
			case 4:
				Log.v("applog", "开启微信支付");
				if (wechatPay != null) {
					new WxPayRequest(CashPaymentActivity.this, wechatPay).send();
				}
				break;
			case 5:
				showToast("微信支付失败,网络波动");
				break;
			case 7:
				// Code 7 is posted from RechargeThread's catch block, so any network, signing or
				// JSON error ends here.
				dismissProgressDialog();
				showToast("网络不通，支付失败");
				break;
			case 8:
				// msg.obj carries the server's error_msg text.
				showToast(msg.obj.toString());
				break;
			case 9:
				showToast("微信支付失败,网络不通");
				break;
			}
		}
	};

	/**
	 * Creates a balance recharge order on the finance service. On success it stores the Alipay or
	 * WeChat payment parameters and posts message 1 or 4.
	 */
	public class RechargeThread extends Thread {
		private int payWay;// 1是支付宝支付，2是微信支付

		public RechargeThread(int payWay) {
			this.payWay = payWay;
		}

		@Override
		public void run() {
			try {
				JSONObject params = new JSONObject();
				params.put("data_source", "SJLY_02");

				if (payWay == 1) {
					// A payWay other than 1 or 2 leaves payment_way_key unset.
					params.put("payment_way_key", "ZFFS_01");
				} else if (payWay == 2) {
					params.put("payment_way_key", "ZFFS_02");
				}
				params.put("detail", "现金充值");
				params.put("amount", amount);
				params.put("currency_code", "CNY");
				params.put("buyer_id", memberId);
				params.put("seller_id", "10000001");
				// out_trade_body is a snapshot of the JSON as built so far, so it holds every
				// field above but not flag, which is added after it.
				params.put("out_trade_body", params.toString());
				params.put("flag", "new");

				List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
				requestParams.add(new BasicNameValuePair("params", params.toString()));
				requestParams.add(new BasicNameValuePair("service", "finance.balanceRecharge"));
				requestParams.add(new BasicNameValuePair("user_token", MainActivity.user_token));

				// Signed with the user-code variant over params, service and user_token, before
				// sign itself is added.
				String sig = HttpRequestUtil.signRequestWithUserCode(requestParams);
				requestParams.add(new BasicNameValuePair("sign", sig));

				JSONObject repsonseJson = HttpRequestUtil.postForm(requestParams, StoreInfoLoader.serverUrl + "/openapi/finance");
				if (repsonseJson.getString("rsp_code").equals("succ")) {
					responseData = repsonseJson.getString("data");
					if (payWay == 1) {
						JSONObject dataJson = new JSONObject(responseData);
						alipayPay = new AlipayOrder();
						alipayPay.setAlipayParams(dataJson.getString("alipay_params"));

						handler.sendEmptyMessage(1);
					} else if (payWay == 2) {
						JSONObject dataJson = new JSONObject(responseData);
						Log.v("applog", "微信生成订单成功:" + responseData);
						wechatPay = new PayOrderInfo();
						// Every listed key must be present, or getString throws and the catch
						// posts message 7.
						wechatPay.setExtra(dataJson.getString("transaction_no"));
						wechatPay.setTimeStamp(dataJson.getString("timestamp"));
						wechatPay.setSign(dataJson.getString("sign"));
						wechatPay.setPartnerId(dataJson.getString("partnerid"));
						wechatPay.setPackageValue(dataJson.getString("package"));
						wechatPay.setNonceStr(dataJson.getString("noncestr"));
						wechatPay.setAppId(dataJson.getString("appid"));
						wechatPay.setPrepayId(dataJson.getString("prepayid"));

						handler.sendEmptyMessage(4);
					}
				} else {

					String errorMsg = repsonseJson.getString("error_msg");
					Message msg = Message.obtain();
					msg.what = 8;
					msg.obj = errorMsg;
					// An error text containing "token" logs the user out instead of showing the
					// message.
					if (errorMsg.contains("token")) {
						loginHelper.logout();
					} else {
						handler.sendMessage(msg);
					}
					Log.v("applog", "订单支付失败:" + repsonseJson.getString("error_msg"));
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(7);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the screen when a broadcast with action FINISH arrives, posting the same EventBus
	 * event as a successful Alipay payment.
	 */
	private class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("applog", "接收到广播");
			finish();
			EventBus.getDefault().post(new CouponGoCashBean(1));
		}
	}

	// 支付宝支付成功
	@Override
	public void onAlipaySuccess() {
		Log.v("applog", "支付宝支付成功");
		finish();
		EventBus.getDefault().post(new CouponGoCashBean(1));
	}

	// 支付宝支付失败
	@Override
	public void onAlipayFail() {
		Log.v("applog", "支付宝支付失败");
	}

	@Override
	public void onAfinalFail() {
		// 请求失败，啥也不用干，
	}

	// 服务请求成功
	@Override
	public void onExecuteSuccess(int reqType, String data, String url) {
		// reqType 1 is the balance recharge sent from the confirm dialog; other types are ignored.
		switch (reqType) {
		case 1:
			handler.sendEmptyMessage(2);
			break;

		}
	}

	// 服务返回失败
	@Override
	public void onExecuteFail(int reqType, String msg) {
		ToastUtils.showToast(CashPaymentActivity.this, msg);
	}

	/**
	 * Returns the host address of the first non-loopback IPv4 address found across the network
	 * interfaces. It returns the fixed fallback address when none is found, when the address text
	 * is empty, or when listing the interfaces throws SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						String ipAddr = inetAddress.getHostAddress();
						if (!TextUtils.isEmpty(ipAddr)) {
							return ipAddr;
						} else {
							ipAddr = "192.168.0.1";
							return ipAddr;
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "192.168.0.1";
	}
}

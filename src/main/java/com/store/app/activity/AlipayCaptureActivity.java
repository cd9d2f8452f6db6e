/*
 * Takes a scanned buyer payment code, sends a scan-pay request for the amount given in the
 * launching intent, then polls the transaction status until it completes, closes or the retry
 * limit is reached. handleDecode checks the code and calls scanPay as request 1. The success
 * callback for request 1 stores the transaction number and starts a timer that calls queryState
 * every 5 seconds; its replies come back as request 2. The polling flag keeps at most one status
 * query in flight. Handler message 1 restarts the camera preview after a failure, and on
 * completion the amount and both trade numbers are returned as the activity result.
 */
package com.store.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.TradeNoUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 二维码扫描；支付宝商家扫码收款
 */
public class AlipayCaptureActivity extends Capture_ZxingActivity implements
		RequestCallback {
	private TextView titleView;
	private TextView hintView;// 提示
	/**
	 * Overwritten in onCreate by the "money" intent extra, which is null when the extra is absent.
	 */
	private String money = "0.0";
	private TextView moneyView;
	Timer pollTimer;
	private String transactionNo;
	private String outTradeNo;
	/**
	 * Reset to 0 whenever polling ends, so a later scan starts a fresh count.
	 */
	private int pollCount = 0;// 轮询次数计数
	private ApiClient orderApi;
	/**
	 * Set while a status query is outstanding and cleared by any reply or failure for request 2.
	 */
	private boolean polling = false;

	@Override
	public void onAfinalFail() {
		// A failed status query only clears the flag so the next timer tick can retry. Any other
		// failure means the payment request failed, so the preview restarts after 5 seconds.
		if (polling) {
			polling = false;
			return;
		}
		handler.sendEmptyMessageDelayed(1, 5000);
		dismissProgressDialog();
	}

	@Override
	public void onExecuteSuccess(int method, String jsonStr, String msg) {
		if (method == 1) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				transactionNo = json.getString("transaction_no");
				Log.v("applog", "transaction_no:" + transactionNo);
				pollTimer = new Timer();
				// 每5秒查询一次，一共查询9次
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Ticks with counts 0 to 8 each increment and query, giving 9 queries. The
						// tick that sees 9 stops the timer and reopens scanning.
						if (pollCount > 8) {
							Log.v("applog", "达到9次 取消");
							pollCount = 0;
							pollTimer.cancel();
							dismissProgressDialog();
							handler.sendEmptyMessage(1);
						} else {
							++pollCount;
							queryState();
						}
					}
				};
				// The zero delay makes the first query immediate, so queries run at 0, 5 … 40
				// seconds and the tick at 45 seconds gives up.
				pollTimer.schedule(task, 0, 5000);
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialog();
				// A reply without a readable transaction number is handled like a failed payment.
				handler.sendEmptyMessageDelayed(1, 5000);
			}
		} else if (method == 2) {
			polling = false;
			try {
				JSONObject json = new JSONObject(jsonStr);
				String state = json.getString("transaction_status");
				Log.v("applog", "支付状态未：" + state);
				// Any other status leaves the timer running, so the next tick queries again.
				if (state.equals("completed")) {
					dismissProgressDialog();
					pollTimer.cancel();
					pollCount = 0;
					Intent intent = new Intent();
					intent.putExtra("resultMoney", money);
					intent.putExtra("transaction_no", transactionNo);
					intent.putExtra("out_trade_no", outTradeNo);
					setResult(RESULT_OK, intent);
					finish();
				} else if (state.equals("closed")) {// 关闭 支付失败
					// Restarts the preview at once so the buyer's new code can be scanned.
					handler.sendEmptyMessageDelayed(1, 0);
					dismissProgressDialog();
					pollTimer.cancel();
					pollCount = 0;
					showToast("交易已取消，请重新扫描对方付款码！");
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onExecuteFail(int method, String msg) {
		// A failed payment request restarts scanning and shows the message. A failed status query
		// only clears the flag.
		if (method != 2) {
			handler.sendEmptyMessageDelayed(1, 5000);
			dismissProgressDialog();
			ToastUtils.showToast(this, msg);
		}else{
			polling = false;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				restartPreview();
			}
		}
	};

	public void queryState() {
		Log.v("applog", "当前是否在轮询中:" + polling);
		// Skips this tick if the previous status query has not been answered yet.
		if (!polling) {
			polling = true;
			Log.v("applog", "第" + pollCount + "次轮询");
			orderApi.queryTransactionStatus(2, transactionNo);
		} else {
			Log.v("applog", "跳过此次轮询");
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		orderApi = new ApiClient(this);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_wechat_capture);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		money = getIntent().getStringExtra("money");
		Log.v("applog", "AlipayCaptureActivity:" + money);
		setInintView();
		initBeepSound();
	}

	private void initBeepSound() {
		findViewById(R.id.retreat).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		titleView = (TextView) findViewById(R.id.title_tv);
		moneyView = (TextView) findViewById(R.id.cap_tv_money);
		titleView.setText("支付宝收款");
		hintView = (TextView) findViewById(R.id.cap_tv);
		int width = LocationApplication.app.getDM().widthPixels;
		int height = LocationApplication.app.getDM().heightPixels;
		// Places the hint below the scan frame. For example, 1080×1920 gives 1080/8*3 + 1920/2 =
		// 405 + 960 = 1365 px, plus a 20 dp margin.
		int dis = width / 8 * 3 + height / 2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = dis + MainActivity.dip2px(20);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		hintView.setLayoutParams(params);
		hintView.setText("扫描买方支付宝付款码，即可支付宝支付");
		moneyView.setText(money);
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String dmCode = rawResult.getText();
		// Only non-empty, all-digit codes are sent. Anything else waits 5 seconds, then restarts
		// the preview.
		if (TextUtils.isEmpty(dmCode) || !CommonUtils.isDigits(dmCode)) {
			ToastUtils.showToast(this, "无法识别此二维码");
			handler.sendEmptyMessageDelayed(1, 5000);
			return;
		}
		showProgressDialog("支付宝收款", "收款中……");
		// A new merchant trade number is made for each scan and kept so it can be returned in the
		// result.
		outTradeNo = TradeNoUtils.createTradeNo();
		orderApi.scanPay(1, dmCode, money + "", outTradeNo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending preview-restart messages so none run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}

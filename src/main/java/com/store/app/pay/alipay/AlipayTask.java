/*
 * pay and execute both schedule a short toast and an onAlipayFail call on the UI thread.
 */
package com.store.app.pay.alipay;

import android.app.Activity;
import android.widget.Toast;

/**
 * Hands an order to the Alipay app. This build carries no Alipay payment SDK, so every payment
 * reports failure to the callback; nothing is ever reported as paid.
 */
public class AlipayTask {

	private final Activity activity;
	private final AlipayCallback callback;

	public AlipayTask(Activity activity, AlipayOrder order, AlipayCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void pay() {
		// runOnUiThread runs at once when already on the UI thread, otherwise posts, so the
		// callback may fire before pay returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "未安装支付宝客户端，无法支付", Toast.LENGTH_SHORT).show();
				// The callback given to the constructor must be non-null.
				callback.onAlipayFail();
			}
		});
	}

	public void execute() {
		pay();
	}
}

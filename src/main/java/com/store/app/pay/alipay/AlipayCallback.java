/*
 * Callback telling the caller whether an Alipay payment succeeded or failed.
 */
package com.store.app.pay.alipay;

public interface AlipayCallback {
	void onAlipaySuccess();

	void onAlipayFail();
}

/*
 * Turns a PayOrderInfo into a WeChat PayReq and sends it. The constructor copies the signed order
 * fields, leaving out extra, creates the IWXAPI and registers it with the order's app id; send
 * then hands the request to WeChat, whose result comes back through WXPayEntryActivity.
 */
package com.store.app.wxapi;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayRequest {
	private PayReq request = new PayReq();
	private final IWXAPI api;

	public WxPayRequest(Activity activity, PayOrderInfo payOrderInfo) {

		request.appId = payOrderInfo.getAppId();
		request.nonceStr = payOrderInfo.getNonceStr();
		request.packageValue = payOrderInfo.getPackageValue();
		request.partnerId = payOrderInfo.getPartnerId();
		request.prepayId = payOrderInfo.getPrepayId();
		request.timeStamp = payOrderInfo.getTimeStamp();
		request.sign = payOrderInfo.getSign();

		api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
		api.registerApp(payOrderInfo.getAppId());
	}

	public void send() {
		Log.v("trace", "调用pay");
		api.sendReq(request);
	}

	@Override
	public String toString() {
		// Joins every request field, signature included, separated by spaces.
		return request.appId + " " + request.nonceStr + " "
				+ request.packageValue + " " + request.partnerId + " "
				+ request.prepayId + " " + request.timeStamp + " "
				+ request.sign + " ";
	}
}

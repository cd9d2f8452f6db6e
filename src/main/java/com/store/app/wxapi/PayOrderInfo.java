/*
 * Holds the signed payment parameters for an order, filled by Gson or through the setters, and
 * read by WxPayRequest to build a WeChat PayReq.
 */
package com.store.app.wxapi;

import com.google.gson.annotations.SerializedName;

public class PayOrderInfo {
	private String timeStamp;
	private String sign;
	private String partnerId;
	private String nonceStr;
	private String prepayId;

	/**
	 * "package" is a Java keyword, so the JSON key of that name is mapped onto packageValue.
	 */
	@SerializedName("package")
	private String packageValue;

	private String appId;
	/**
	 * Not copied into the payment request by WxPayRequest.
	 */
	private String extra;// 额外数据

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSign() {
		return sign;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getAppId() {
		return appId;
	}

	public String getExtra() {
		return extra;
	}

}

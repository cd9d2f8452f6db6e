/*
 * Holds one order string; the three setters are interchangeable, all writing the same field, so
 * the last call wins.
 */
package com.store.app.pay.alipay;

/**
 * The signed order string the server returns for an Alipay payment.
 */
public class AlipayOrder {

	private String orderInfo;

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setAlipayParams(String alipayParams) {
		setOrderInfo(alipayParams);
	}

	public void setOrderData(String orderData) {
		setOrderInfo(orderData);
	}
}

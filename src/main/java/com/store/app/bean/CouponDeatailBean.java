/*
 * GoldLogBean plus a read-only transaction_date string.
 */
package com.store.app.bean;

public class CouponDeatailBean extends GoldLogBean {
    private String transaction_date;

    public String getTransaction_date() {
        return transaction_date;
    }
}

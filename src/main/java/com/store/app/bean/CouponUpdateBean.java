/*
 * Holds an int type and an optional number string; the one-argument constructor leaves number
 * null.
 */
package com.store.app.bean;

public class CouponUpdateBean {
    public int type;
    public String number;

    public CouponUpdateBean(int type) {
        this.type = type;
    }

    public CouponUpdateBean(int type, String number) {
        this.type = type;
        this.number = number;
    }
}

/*
 * Carries a single int type value, which its only constructor sets.
 */
package com.store.app.bean;

public class CouponGoCashBean {
    public int type;

    public CouponGoCashBean (int type){
        this.type = type;
    }
}

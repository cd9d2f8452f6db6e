/*
 * Carries a single public int type that is assigned at construction.
 */
package com.store.app.bean;

public class PayBean {
    public int type;
    public PayBean(int type) {
        this.type = type;
    }
}

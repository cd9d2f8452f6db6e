/*
 * Wraps one public int type that is set by the constructor.
 */
package com.store.app.bean;

public class OneYuanBuyUpdateBean {

    public int type;
    public OneYuanBuyUpdateBean(int type) {
        this.type = type;
    }
}

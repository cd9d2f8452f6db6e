/*
 * Pairs a public int position with a status string, both given to the constructor.
 */
package com.store.app.bean;

public class OrderAdapterBean {
    public int position;
    public String statu;

    public OrderAdapterBean(int position, String statu) {
        this.position = position;
        this.statu = statu;
    }
}

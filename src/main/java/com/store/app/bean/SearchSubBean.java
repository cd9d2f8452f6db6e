/*
 * Holds a goods title and a quantity as Strings with plain accessors.
 */
package com.store.app.bean;

public class SearchSubBean {
    /**
     * Package-private, so other classes in com.store.app.bean can read and write these fields
     * directly.
     */
    String goods_title;
    String qty;

    public String getGoods_title() {
        return goods_title;
    }

    public String getQty() {
        return qty;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }
}

/*
 * Mutable line of a goods list: name and price as strings plus an integer count.
 */
package com.store.app.bean;

public class GoodsListBean {
    private String goodsName;
    private String price;
    /**
     * count starts at 0, while the two strings start null.
     */
    private int count;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

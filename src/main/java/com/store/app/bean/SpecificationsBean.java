/*
 * Holds one specification row for a goods item: an id, a sku, two description texts, and price and
 * quantity values, all as Strings. It is Serializable with no transient fields, so Java
 * serialization writes every value.
 */
package com.store.app.bean;

import java.io.Serializable;

/**
 * <pre>
 *    Description:商品规格
 * </pre>
 */

public class SpecificationsBean implements Serializable {
    /**
     * sku_desc1 is a separate field from desc1. Setting one does not change the other.
     */
    private String sku_desc1;

    public String getSku_desc1() {
        return sku_desc1;
    }

    public void setSku_desc1(String sku_desc1) {
        this.sku_desc1 = sku_desc1;
    }

    private String desc1;
    private String goods_stock_id;
    /**
     * Quantities and the price are text. Parse them before summing or comparing, since as text
     * "10" sorts before "9".
     */
    private String sale_qty;
    private String sales_price;
    private String sku;
    private String stock_qty;

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getGoods_stock_id() {
        return goods_stock_id;
    }

    public void setGoods_stock_id(String goods_stock_id) {
        this.goods_stock_id = goods_stock_id;
    }

    public String getSale_qty() {
        return sale_qty;
    }

    public void setSale_qty(String sale_qty) {
        this.sale_qty = sale_qty;
    }

    public String getSales_price() {
        return sales_price;
    }

    public void setSales_price(String sales_price) {
        this.sales_price = sales_price;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getStock_qty() {
        return stock_qty;
    }

    public void setStock_qty(String stock_qty) {
        this.stock_qty = stock_qty;
    }
}

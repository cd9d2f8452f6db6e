/*
 * One order as shown in a list: its id, number, type, date and status, the item's title, contact
 * and discount fee, the retail price, qty_limit, closing time, loaded_code, logistics and goods
 * picture info. Every field is a string with a getter. Only goods_pic_info_url also has a setter,
 * so it is the one value a caller can fill in after the rest has been loaded.
 */
package com.store.app.bean;

public class OrderBean {
    private String order_id;
    private String order_no;
    private String order_type;
    private String order_date;
    private String status;
    private String item_goods_title;
    private String item_contact_person;
    private String item_contact_tel;
    private String item_discount_fee;
    private String retail_price;
    private String qty_limit;
    private String closing_time;
    private String loaded_code;
    private String logistics;
    /**
     * Kept apart from goods_pic_info_url; the setter writes only that other field, so this value
     * stays exactly as loaded.
     */
    private String goods_pic_info;
    private String goods_pic_info_url;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getStatus() {
        return status;
    }

    public String getItem_goods_title() {
        return item_goods_title;
    }

    public String getItem_contact_person() {
        return item_contact_person;
    }

    public String getItem_contact_tel() {
        return item_contact_tel;
    }

    public String getItem_discount_fee() {
        return item_discount_fee;
    }

    public String getRetail_price() {
        return retail_price;
    }

    public String getQty_limit() {
        return qty_limit;
    }

    public String getClosing_time() {
        return closing_time;
    }

    public String getLoaded_code() {
        return loaded_code;
    }

    public String getLogistics() {
        return logistics;
    }

    public String getGoods_pic_info() {
        return goods_pic_info;
    }

    public String getGoods_pic_info_url() {
        return goods_pic_info_url;
    }

    /**
     * The only mutator in the class; it replaces the stored value, null included, without any
     * check.
     */
    public void setGoods_pic_info_url(String goods_pic_info_url) {
        this.goods_pic_info_url = goods_pic_info_url;
    }
}

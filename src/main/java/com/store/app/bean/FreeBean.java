package com.store.app.bean;

import java.io.Serializable;

/**
 * Serializable order record: ids, type, date, status, fees, goods title and pictures, contact and
 * delivery details, external order number, remark and logistics, all as strings. Being
 * Serializable, it can be passed whole in an Intent extra or a Bundle.
 */
public class FreeBean implements Serializable {
    private String order_id;
    private String order_no;
    private String order_type;
    private String order_date;
    /**
     * status and goods_pic_info_url are the only fields with setters, so they are the only ones
     * callers can change through methods after loading.
     */
    private String status;
    /**
     * Fees are strings, so they must be parsed before any arithmetic; a null or empty value fails
     * a plain parse.
     */
    private String sale_fee;
    private String total_fee;
    private String item_goods_title;
    private String item_goods_pic_info;
    private String goods_pic_info_url;
    private String contact_person;
    private String contact_tel;
    private String delivery_address;
    private String external_order_no;
    private String remark;
    private String logistics;
    /**
     * These two are public with no accessors and are read and written directly.
     */
    public String product_source;
    public String diff_time;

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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSale_fee() {
        return sale_fee;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getItem_goods_title() {
        return item_goods_title;
    }

    public String getItem_goods_pic_info() {
        return item_goods_pic_info;
    }

    public String getGoods_pic_info_url() {
        return goods_pic_info_url;
    }

    public void setGoods_pic_info_url(String goods_pic_info_url) {
        this.goods_pic_info_url = goods_pic_info_url;
    }

    public String getContact_person() {
        return contact_person;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public String getExternal_order_no() {
        return external_order_no;
    }

    public String getRemark() {
        return remark;
    }

    public String getLogistics() {
        return logistics;
    }
}

/*
 * One purchase order: id, number, date, status, supplier, item count, sale, delivery and total
 * fees, payment way key, contact, delivery address, remark and goods picture list, all strings
 * with getters only. The one writable member is a string-to-string map that callers attach after
 * loading.
 */
package com.store.app.bean;

import java.util.Map;

public class OrderBuyBean {
    private String order_id;
    private String order_no;
    private String order_date;
    private String status;
    private String supplier;
    private String item_num;
    private String sale_fee;
    private String delivery_fee;
    /**
     * Stored as given; this class never computes it from sale_fee and delivery_fee.
     */
    private String total_fee;
    private String payment_way_key;
    private String contact_person;
    private String contact_tel;
    private String delivery_address;
    private String remark;
    private String goods_pic_list;
    /**
     * Null until setMap is called; the getter hands out that same map, so changes made through it
     * show in this bean.
     */
    private Map<String,String> map;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getStatus() {
        return status;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getItem_num() {
        return item_num;
    }

    public String getSale_fee() {
        return sale_fee;
    }

    public String getDelivery_fee() {
        return delivery_fee;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getPayment_way_key() {
        return payment_way_key;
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

    public String getRemark() {
        return remark;
    }

    public String getGoods_pic_list() {
        return goods_pic_list;
    }

    public Map<String,String> getMap() {
        return map;
    }

    /**
     * Keeps the reference that is passed in, without copying it.
     */
    public void setMap(Map<String,String> map) {
        this.map = map;
    }
}

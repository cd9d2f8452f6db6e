/*
 * Mutable model of one sale order: type, id, number, status, date, contact details, delivery
 * address, remark, totals, rebate fee, loaded_code and the list of goods lines
 * (OrderSellGoodsBean). Every field has a plain getter and setter with no validation. Callers
 * build an instance one setter at a time and read it back later.
 */
package com.store.app.bean;

import java.util.List;

public class OrderSellBean {
    private String type;
    private String order_id;
    private String order_no;
    private String order_status;
    private String order_date;
    private String contact_person;
    private String contact_tel;
    private String delivery_address;
    private String remark;
    /**
     * allCount and allPrice are plain strings that this class never derives from
     * orderSellGoodsBeanList, so whoever fills the bean keeps them consistent with the lines.
     */
    private String allCount;
    private String allPrice;
    /**
     * Held separately from allPrice; nothing here subtracts it from the total.
     */
    private String rebate_fee;
    private String loaded_code;
    /**
     * Null until setOrderSellGoodsBeanList is called, so readers must allow for a missing list.
     */
    private List<OrderSellGoodsBean> orderSellGoodsBeanList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getContact_person() {
        return contact_person;
    }

    public void setContact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public void setContact_tel(String contact_tel) {
        this.contact_tel = contact_tel;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAllCount() {
        return allCount;
    }

    public void setAllCount(String allCount) {
        this.allCount = allCount;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(String allPrice) {
        this.allPrice = allPrice;
    }

    public String getRebate_fee() {
        return rebate_fee;
    }

    public void setRebate_fee(String rebate_fee) {
        this.rebate_fee = rebate_fee;
    }

    public String getLoaded_code() {
        return loaded_code;
    }

    public void setLoaded_code(String loaded_code) {
        this.loaded_code = loaded_code;
    }

    /**
     * Returns the stored list itself, so adding to it changes this order's goods.
     */
    public List<OrderSellGoodsBean> getOrderSellGoodsBeanList() {
        return orderSellGoodsBeanList;
    }

    /**
     * Keeps the caller's list rather than a copy, so later edits to that list show through this
     * bean.
     */
    public void setOrderSellGoodsBeanList(List<OrderSellGoodsBean> orderSellGoodsBeanList) {
        this.orderSellGoodsBeanList = orderSellGoodsBeanList;
    }
}

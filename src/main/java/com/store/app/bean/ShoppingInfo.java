/*
 * Groups one supplier's goods list with supplier and warehouse identifiers, a selection flag and
 * several fee strings. Fees start at "0.00", and the flag starts true. It is Serializable, so the
 * whole group, including its list, can be written with Java serialization.
 */
package com.store.app.bean;

import java.io.Serializable;
import java.util.List;

public class ShoppingInfo implements Serializable{


    private String supplierId;
    private String warehouse_id;
    /**
     * Stored independently. Nothing here builds it from supplierId and warehouse_id, so changing
     * either of those leaves it unchanged.
     */
    private String supidAndwarehouse;
    private String supplierName;

    /**
     * Serializing a ShoppingInfo also writes this list and its elements. The list and every
     * element must be serializable, or writeObject throws NotSerializableException.
     */
    private List<WypGoodsBean> bookedBeanList;
    /**
     * Starts as true, so a newly created group counts as checked until setIsCheck(false) is
     * called.
     */
    private boolean isCheck = true;
    /**
     * Fee values are Strings that start at "0.00" instead of null, so reading them before any
     * setter call gives "0.00". Arithmetic still needs them parsed.
     */
    private String discount_fee = "0.00";

    private String shipping_fee = "0.00";
    private String starting_price = "0.00";


    public String getWarehouse_id() {
        return warehouse_id;
    }

    public void setWarehouse_id(String warehouse_id) {
        this.warehouse_id = warehouse_id;
    }

    /**
     * The warehouse value is kept separately from warehouse_id, and each has its own accessors.
     */
    private String warehouse;

    /**
     * real_fee also defaults to "0.00". Nothing here computes it from discount_fee, shipping_fee
     * or starting_price.
     */
    private String real_fee="0.00";

    public String getReal_fee() {
        return real_fee;
    }

    public void setReal_fee(String real_fee) {
        this.real_fee = real_fee;
    }



    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getStarting_price() {
        return starting_price;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public void setStarting_price(String starting_price) {
        this.starting_price = starting_price;
    }



    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getDiscount_fee() {
        return discount_fee;
    }

    public void setDiscount_fee(String discount_fee) {
        this.discount_fee = discount_fee;
    }

    public String getSupidAndwarehouse() {
        return supidAndwarehouse;
    }

    public void setSupidAndwarehouse(String supidAndwarehouse) {
        this.supidAndwarehouse = supidAndwarehouse;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public List<WypGoodsBean> getBookedBeanList() {
        return bookedBeanList;
    }

    public void setBookedBeanList(List<WypGoodsBean> bookedBeanList) {
        this.bookedBeanList = bookedBeanList;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }
}

/*
 * Holds one goods record as plain text fields, each with a getter and setter, plus a toString that
 * prints most of them. Every field is a String, including prices, quantities and flag-like values,
 * so callers parse or compare the text themselves. Because the class is Serializable and no field
 * is transient, Java serialization writes every value of a record.
 */
package com.store.app.bean;

import java.io.Serializable;

/**
 * No constructor is declared, so Java supplies a no-argument one, and every field stays null until
 * its setter is called.
 */
public class GoodsDetailsNewBean implements Serializable {

    private String barcode;
    private String category;
    private String conversion_relation;
    /**
     * Prices are kept as text, so compare them only after parsing: as strings, "9.00" sorts after
     * "12.50" because '9' is greater than '1'.
     */
    private String cost_price;
    private String discount;
    private String durability_period;
    private String expired_warning;
    private String goods_code;
    private String goods_name;

    private String gross_profit;
    /**
     * The is_ fields are Strings rather than booleans and are null when never set. Compare them as
     * constant.equals(field) so that a null field yields false instead of throwing
     * NullPointerException.
     */
    private String is_activity;
    private String is_recommend;
    private String is_sell;
    private String is_show;
    private String is_weighed;
    private String manufacturer;
    private String market_price;
    private String min_pack_unit;
    private String pic_detail_info_url;
    private String purchase_unit;
    private String quick_code;
    private String rebate;
    /**
     * The sale quantity is text as well. Parse it to a number before doing arithmetic or ordering.
     */
    private String sale_qty;
    private String sale_unit;
    private String stock_warning;
    private String stores_goods_id;
    private String warehouse;

    /**
     * These accessors appear above the pic_detail_info field they use. Java allows a method to
     * refer to a field declared later in the class, so this placement has no effect on behaviour.
     */
    public String getPic_detail_info() {
        return pic_detail_info;
    }

    public void setPic_detail_info(String pic_detail_info) {
        this.pic_detail_info = pic_detail_info;
    }

    /**
     * pic_detail_info is stored separately from pic_detail_info_url, and nothing here derives one
     * from the other, so setting one leaves the other unchanged.
     */
    private String pic_detail_info;

    public String getIs_offline() {
        return is_offline;
    }

    public void setIs_offline(String is_offline) {
        this.is_offline = is_offline;
    }

    /**
     * is_offline has no default, so it reads null until setOffline-style code calls setIs_offline.
     */
    private String is_offline;



    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getConversion_relation() {
        return conversion_relation;
    }

    public void setConversion_relation(String conversion_relation) {
        this.conversion_relation = conversion_relation;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDurability_period() {
        return durability_period;
    }

    public void setDurability_period(String durability_period) {
        this.durability_period = durability_period;
    }

    public String getExpired_warning() {
        return expired_warning;
    }

    public void setExpired_warning(String expired_warning) {
        this.expired_warning = expired_warning;
    }

    public String getGoods_code() {
        return goods_code;
    }

    public void setGoods_code(String goods_code) {
        this.goods_code = goods_code;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGross_profit() {
        return gross_profit;
    }

    public void setGross_profit(String gross_profit) {
        this.gross_profit = gross_profit;
    }

    public String getIs_activity() {
        return is_activity;
    }

    public void setIs_activity(String is_activity) {
        this.is_activity = is_activity;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getIs_sell() {
        return is_sell;
    }

    public void setIs_sell(String is_sell) {
        this.is_sell = is_sell;
    }

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getIs_weighed() {
        return is_weighed;
    }

    public void setIs_weighed(String is_weighed) {
        this.is_weighed = is_weighed;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getMin_pack_unit() {
        return min_pack_unit;
    }

    public void setMin_pack_unit(String min_pack_unit) {
        this.min_pack_unit = min_pack_unit;
    }

    public String getPic_detail_info_url() {
        return pic_detail_info_url;
    }

    public void setPic_detail_info_url(String pic_detail_info_url) {
        this.pic_detail_info_url = pic_detail_info_url;
    }

    public String getPurchase_unit() {
        return purchase_unit;
    }

    public void setPurchase_unit(String purchase_unit) {
        this.purchase_unit = purchase_unit;
    }

    public String getQuick_code() {
        return quick_code;
    }

    public void setQuick_code(String quick_code) {
        this.quick_code = quick_code;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public String getSale_qty() {
        return sale_qty;
    }

    public void setSale_qty(String sale_qty) {
        this.sale_qty = sale_qty;
    }

    public String getSale_unit() {
        return sale_unit;
    }

    public void setSale_unit(String sale_unit) {
        this.sale_unit = sale_unit;
    }

    public String getStock_warning() {
        return stock_warning;
    }

    public void setStock_warning(String stock_warning) {
        this.stock_warning = stock_warning;
    }

    public String getStores_goods_id() {
        return stores_goods_id;
    }

    public void setStores_goods_id(String stores_goods_id) {
        this.stores_goods_id = stores_goods_id;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    @Override
    public String toString() {
        // Builds name='value' pairs in the order of the first field block, then adds is_offline at
        // the end. pic_detail_info is not part of the output. A null field prints as the text null
        // inside the quotes, for example barcode='null'.
        return "GoodsDetailsNewBean{" +
                "barcode='" + barcode + '\'' +
                ", category='" + category + '\'' +
                ", conversion_relation='" + conversion_relation + '\'' +
                ", cost_price='" + cost_price + '\'' +
                ", discount='" + discount + '\'' +
                ", durability_period='" + durability_period + '\'' +
                ", expired_warning='" + expired_warning + '\'' +
                ", goods_code='" + goods_code + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", gross_profit='" + gross_profit + '\'' +
                ", is_activity='" + is_activity + '\'' +
                ", is_recommend='" + is_recommend + '\'' +
                ", is_sell='" + is_sell + '\'' +
                ", is_show='" + is_show + '\'' +
                ", is_weighed='" + is_weighed + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", market_price='" + market_price + '\'' +
                ", min_pack_unit='" + min_pack_unit + '\'' +
                ", pic_detail_info_url='" + pic_detail_info_url + '\'' +
                ", purchase_unit='" + purchase_unit + '\'' +
                ", quick_code='" + quick_code + '\'' +
                ", rebate='" + rebate + '\'' +
                ", sale_qty='" + sale_qty + '\'' +
                ", sale_unit='" + sale_unit + '\'' +
                ", stock_warning='" + stock_warning + '\'' +
                ", stores_goods_id='" + stores_goods_id + '\'' +
                ", warehouse='" + warehouse + '\'' +
                ", is_offline='" + is_offline + '\'' +
                '}';
    }
}

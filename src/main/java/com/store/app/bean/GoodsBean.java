package com.store.app.bean;

import java.io.Serializable;

/**
 * Serializable, read-only goods record: identifiers, names, barcode, specification, prices,
 * quantity, dates, flags, category, rebate and image links. Nothing in the class assigns its
 * fields, so they stay null unless written reflectively, as JSON mappers do.
 */
public class GoodsBean implements Serializable {
    /**
     * item_id, item_code and item_store_id are separate keys, so choose the one the request at
     * hand expects.
     */
    private String item_id;
    private String item_code;
    private String item_store_id;
    private String item_name;
    private String goods_name;
    private String barcode;
    private String specification;
    /**
     * Prices, sale_qty and rebate are strings, so they must be parsed before arithmetic; a null or
     * empty value fails a plain parse.
     */
    private String market_price;
    private String cost_price;
    private String sale_qty;
    private String production_date;
    private String durability_period;
    /**
     * is_show, is_exchange and is_sell are string flags and compare as text, not as booleans.
     */
    private String is_show;
    private String is_exchange;
    private String is_sell;
    private String category_id;
    private String rebate;
    private String image_info;
    private String path_url;
    private String goodsUrl;

    public String getItem_id() {
        return item_id;
    }

    public String getItem_code() {
        return item_code;
    }

    public String getItem_store_id() {
        return item_store_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSpecification() {
        return specification;
    }

    public String getMarket_price() {
        return market_price;
    }

    public String getCost_price() {
        return cost_price;
    }

    public String getSale_qty() {
        return sale_qty;
    }

    public String getProduction_date() {
        return production_date;
    }

    public String getDurability_period() {
        return durability_period;
    }

    public String getIs_show() {
        return is_show;
    }

    public String getIs_exchange() {
        return is_exchange;
    }

    public String getIs_sell() {
        return is_sell;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getRebate() {
        return rebate;
    }

    public String getImage_info() {
        return image_info;
    }

    public String getPath_url() {
        return path_url;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }
}

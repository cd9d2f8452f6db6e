/*
 * One goods line: title, specification, sale price, quantity and picture info as read-only
 * strings, plus a string map that callers can attach.
 */
package com.store.app.bean;

import java.util.Map;

public class WypDetailsListBean {
    private String goods_title;
    private String specification;
    private String sale_price;
    private String qty;
    private String goods_pic_info;
    /**
     * Null until setMap is called; the stored map is the caller's own instance, not a copy.
     */
    private Map<String,String> map;

    public String getGoods_title() {
        return goods_title;
    }

    public String getSpecification() {
        return specification;
    }

    public String getSale_price() {
        return sale_price;
    }

    public String getQty() {
        return qty;
    }

    public String getGoods_pic_info() {
        return goods_pic_info;
    }

    public Map<String,String> getMap() {
        return map;
    }

    public void setMap(Map<String,String> map) {
        this.map = map;
    }
}

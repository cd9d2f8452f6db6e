/*
 * One order found by a search: number, type, item count, date, contact person and telephone,
 * loaded_code and goods list, all strings with getters only.
 */
package com.store.app.bean;

public class SearchOrderBean {
    private String order_no;
    private String type;
    private String item_num;
    private String order_date;
    private String contact_person;
    private String contact_tel;
    private String loaded_code;
    /**
     * A single string rather than a parsed collection; callers parse it themselves.
     */
    private String goods_list;

    public String getOrder_no() {
        return order_no;
    }

    public String getType() {
        return type;
    }

    public String getItem_num() {
        return item_num;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getContact_person() {
        return contact_person;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public String getLoaded_code() {
        return loaded_code;
    }

    public String getGoods_list() {
        return goods_list;
    }
}

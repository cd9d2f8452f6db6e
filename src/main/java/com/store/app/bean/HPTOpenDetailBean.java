/*
 * Holds a response with one nested detail record and a map of string pairs, on top of the members
 * it inherits from BaseBean. The nested Bean is a flat set of String fields with accessors, and it
 * reaches callers only through getDetail.
 */
package com.store.app.bean;

import java.util.HashMap;

/**
 * <pre>
 *    Description:hpt开团详情
 * </pre>
 */

public class HPTOpenDetailBean extends BaseBean{
    /**
     * Typed as the nested Bean. It stays null until setDetail runs or a mapper fills it.
     */
    private Bean detail;
    /**
     * Declared as the concrete HashMap, so a plain Map cannot be assigned. The getter returns the
     * stored map itself, so any change a caller makes is visible through this bean.
     */
    private HashMap<String,String> doc_url;

    public HashMap<String, String> getDoc_url() {
        return doc_url;
    }

    public void setDoc_url(HashMap<String, String> doc_url) {
        this.doc_url = doc_url;
    }

    public Bean getDetail() {
        return detail;
    }

    public void setDetail(Bean detail) {
        this.detail = detail;
    }

    /**
     * Static, so an instance can be created without an enclosing HPTOpenDetailBean.
     */
    public static class Bean{
        /**
         * Field names are used exactly as spelled. A name-based mapper such as Gson matches JSON
         * keys to these spellings, so renaming a field changes which key fills it.
         */
        private String expiried_date;
        private String activity_id;
        private String activity_no;
        private String address;
        private String contact_person;
        private String contact_tel;
        private String cost_allocation;
        private String created_date;
        /**
         * difftime is text. Any time arithmetic needs it parsed first.
         */
        private String difftime;
        private String discount_price;
        /**
         * This value is held as a single String and nothing here parses what it contains. A caller
         * wanting structured data needs a second parse, for example GsonParser.fromJson with a
         * TypeToken.
         */
        private String goods_json_data;
        private String ladder_price;
        private String member_info;
        /**
         * min_num and order_qty are both Strings. Compared as text, "10" sorts before "9", so
         * parse them to integers before checking one against the other.
         */
        private String min_num;
        private String order_qty;
        private String received_mode;
        private String sale_price;
        /**
         * status is free text with no allowed values enforced here.
         */
        private String status;
        private String stores_name;
        private String title;

        public String getExpiried_date() {
            return expiried_date;
        }

        public void setExpiried_date(String expiried_date) {
            this.expiried_date = expiried_date;
        }

        public String getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }

        public String getActivity_no() {
            return activity_no;
        }

        public void setActivity_no(String activity_no) {
            this.activity_no = activity_no;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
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

        public String getCost_allocation() {
            return cost_allocation;
        }

        public void setCost_allocation(String cost_allocation) {
            this.cost_allocation = cost_allocation;
        }

        public String getCreated_date() {
            return created_date;
        }

        public void setCreated_date(String created_date) {
            this.created_date = created_date;
        }

        public String getDifftime() {
            return difftime;
        }

        public void setDifftime(String difftime) {
            this.difftime = difftime;
        }

        public String getDiscount_price() {
            return discount_price;
        }

        public void setDiscount_price(String discount_price) {
            this.discount_price = discount_price;
        }

        public String getGoods_json_data() {
            return goods_json_data;
        }

        public void setGoods_json_data(String goods_json_data) {
            this.goods_json_data = goods_json_data;
        }

        public String getLadder_price() {
            return ladder_price;
        }

        public void setLadder_price(String ladder_price) {
            this.ladder_price = ladder_price;
        }

        public String getMember_info() {
            return member_info;
        }

        public void setMember_info(String member_info) {
            this.member_info = member_info;
        }

        public String getMin_num() {
            return min_num;
        }

        public void setMin_num(String min_num) {
            this.min_num = min_num;
        }

        public String getOrder_qty() {
            return order_qty;
        }

        public void setOrder_qty(String order_qty) {
            this.order_qty = order_qty;
        }

        public String getReceived_mode() {
            return received_mode;
        }

        public void setReceived_mode(String received_mode) {
            this.received_mode = received_mode;
        }

        public String getSale_price() {
            return sale_price;
        }

        public void setSale_price(String sale_price) {
            this.sale_price = sale_price;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStores_name() {
            return stores_name;
        }

        public void setStores_name(String stores_name) {
            this.stores_name = stores_name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

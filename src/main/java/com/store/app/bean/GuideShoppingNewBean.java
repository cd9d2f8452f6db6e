/*
 * Consumer record with id, mobile, nickname, address and status strings; the first four have
 * setters, while status has only a getter.
 */
package com.store.app.bean;

public class GuideShoppingNewBean {
    private String consumer_id;
    private String mobile;
    private String nick_name;
    private String address;
    /**
     * With no setter here or in the subclass, status stays null unless written directly, such as
     * by a reflective mapper.
     */
    private String status;

    public String getConsumer_id() {
        return consumer_id;
    }

    public void setConsumer_id(String consumer_id) {
        this.consumer_id = consumer_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }
}

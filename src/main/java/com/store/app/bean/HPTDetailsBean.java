/*
 * Read-only record of one order's number, date, contact person and telephone, quantity, desc2 and
 * status, all held as strings and exposed through getters only, so nothing in this class ever
 * assigns them.
 */
package com.store.app.bean;

public class HPTDetailsBean {
    private String order_no;
    private String order_date;
    private String contact_person;
    private String contact_tel;
    private String qty;
    private String desc2;
    private String status;

    public String getOrder_no() {
        return order_no;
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

    public String getQty() {
        return qty;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getStatus() {
        return status;
    }
}

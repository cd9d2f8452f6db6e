/*
 * One trade record of a member: date, contact, type and amount, all strings, so amount must be
 * parsed before any arithmetic.
 */
package com.store.app.bean;

public class MemberTradRecordBean {
    private String date;
    private String contact;
    private String type;
    private String amount;

    public String getDate() {
        return date;
    }

    public String getContact() {
        return contact;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }
}

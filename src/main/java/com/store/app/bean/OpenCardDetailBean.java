/*
 * One opened card: its card_no and creation date, both read-only strings.
 */
package com.store.app.bean;

public class OpenCardDetailBean {
    private String card_no;
    private String created_date;

    public String getCard_no() {
        return card_no;
    }

    public String getCreated_date() {
        return created_date;
    }
}

/*
 * Read-only log entry of an amount, a tracked date and a detail text, all strings.
 */
package com.store.app.bean;

public class GoldLogBean {
    private String amount;
    private String tracked_date;
    private String detail;

    public String getAmount() {
        return amount;
    }

    public String getTracked_date() {
        return tracked_date;
    }

    public String getDetail() {
        return detail;
    }
}

/*
 * One tracking event: the date it was tracked, its description and a remark, all strings with
 * getters only.
 */
package com.store.app.bean;

public class HistoryBean {
    private String tracked_date;
    private String event_desc;
    private String remark;

    public String getTracked_date() {
        return tracked_date;
    }

    public String getEvent_desc() {
        return event_desc;
    }

    public String getRemark() {
        return remark;
    }
}

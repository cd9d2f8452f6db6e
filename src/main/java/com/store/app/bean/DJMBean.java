/*
 * Mutable record of five strings, activity_id, consumer_id, draw_code, activity_type and
 * process_id, each with a plain getter and setter and null until set.
 */
package com.store.app.bean;

public class DJMBean {
    private String activity_id;
    private String consumer_id;
    private String draw_code;
    /**
     * activity_type is a String like the rest, so any numeric comparison needs the caller to parse
     * it first.
     */
    private String activity_type;
    private String process_id;

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getConsumer_id() {
        return consumer_id;
    }

    public void setConsumer_id(String consumer_id) {
        this.consumer_id = consumer_id;
    }

    public String getDraw_code() {
        return draw_code;
    }

    public void setDraw_code(String draw_code) {
        this.draw_code = draw_code;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    public String getProcess_id() {
        return process_id;
    }

    public void setProcess_id(String process_id) {
        this.process_id = process_id;
    }
}

/*
 * Read-only details of one task: name, desc1, amount, payment way key, expiry and submission dates
 * and a json_data string. TaskListBean and NewTaskDetialsBean extend it.
 */
package com.store.app.bean;

public class SubTaskDetailsBean {
    private String task_name;
    private String desc1;
    private String amount;
    private String payment_way_key;
    private String expried_date;
    private String submitted_date;
    /**
     * Stays unparsed text, so readers decode it themselves.
     */
    private String json_data;

    public String getTask_name() {
        return task_name;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getAmount() {
        return amount;
    }

    public String getPayment_way_key() {
        return payment_way_key;
    }

    public String getExpried_date() {
        return expried_date;
    }

    public String getSubmitted_date() {
        return submitted_date;
    }

    public String getJson_data() {
        return json_data;
    }
}

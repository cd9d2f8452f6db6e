/*
 * Carries the text of a task header as five mutable String fields with plain getters and setters;
 * values start null and are stored and returned unchanged.
 */
package com.store.app.bean;

public class TaskHeadBean {
    private String tv_content;//	任务描述
    private String tv_content_title;//	任务标题
    private String tv_expiration_date;//	截止时间
    /**
     * Reward and deadline are kept as strings; no parsing or format check happens here, so a
     * caller needing numbers or dates must convert them and handle null.
     */
    private String tv_reward;//	任务赏金
    private String payment_way_key;

    public String getPayment_way_key() {
        return payment_way_key;
    }

    public void setPayment_way_key(String payment_way_key) {
        this.payment_way_key = payment_way_key;
    }

    public String getTv_content_title() {
        return tv_content_title;
    }

    public void setTv_content_title(String tv_content_title) {
        this.tv_content_title = tv_content_title;
    }

    public String getTv_content() {
        return tv_content;
    }

    public void setTv_content(String tv_content) {
        this.tv_content = tv_content;
    }

    public String getTv_reward() {
        return tv_reward;
    }

    public void setTv_reward(String tv_reward) {
        this.tv_reward = tv_reward;
    }

    public String getTv_expiration_date() {
        return tv_expiration_date;
    }

    public void setTv_expiration_date(String tv_expiration_date) {
        this.tv_expiration_date = tv_expiration_date;
    }
}

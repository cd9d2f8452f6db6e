/*
 * Holds one coupon activity entry: two ints for amount and promotion, and three Strings for the
 * id, status and activity text. The setters are listed before the getters, but every field has one
 * of each.
 */
package com.store.app.bean;

public class QueryCouponActivityBean {
    /**
     * amount and promotion are ints, so they read 0 when never set, while the String fields stay
     * null.
     */
    private int amount;
    private String activity_id;
    private String status;
    private String activity;
    private int promotion;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public int getAmount() {
        return amount;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getStatus() {
        return status;
    }

    public String getActivity() {
        return activity;
    }

    public int getPromotion() {
        return promotion;
    }

}

/*
 * Carries one payment code's data: member id, amount, flow number and security code, all strings
 * with plain getters and setters.
 */
package com.store.app.bean;

public class PayCodeBean {
    private String member_id;
    private String amount;
    private String flow_no;
    /**
     * The setters accept any string, null or empty included, with no check on its format.
     */
    private String security_code;

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFlow_no() {
        return flow_no;
    }

    public void setFlow_no(String flow_no) {
        this.flow_no = flow_no;
    }

    public String getSecurity_code() {
        return security_code;
    }

    public void setSecurity_code(String security_code) {
        this.security_code = security_code;
    }
}

/*
 * One registration record: the member's mobile and the creation date, both read-only strings.
 */
package com.store.app.bean;

public class RegistDetailBean {
    private String member_mobile;
    private String created_date;

    public String getMember_mobile() {
        return member_mobile;
    }

    public String getCreated_date() {
        return created_date;
    }
}

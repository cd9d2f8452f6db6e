/*
 * Holds a single member_id string, exposed through a getter only.
 */
package com.store.app.bean;

public class ScanBean {
    private String member_id;

    public String getMember_id() {
        return member_id;
    }
}

/*
 * Event carrying a security code and an extra message, both set once in the constructor; no method
 * reassigns them afterwards.
 */
package com.store.app.bean;

public class EventType1 {
    private String security_code;
    private String EXTRA_MESSAGE;

    public EventType1(String security_code, String EXTRA_MESSAGE) {
        this.security_code = security_code;
        this.EXTRA_MESSAGE = EXTRA_MESSAGE;
    }

    public String getSecurity_code() {
        return security_code;
    }

    public String getEXTRA_MESSAGE() {
        return EXTRA_MESSAGE;
    }
}

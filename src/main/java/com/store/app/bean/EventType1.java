package com.store.app.bean;

public class EventType1 {
    private String security_code;
    private String EXTRA_MESSAGE;

    public String getSecurity_code() {
        return security_code;
    }

    public String getEXTRA_MESSAGE() {
        return EXTRA_MESSAGE;
    }
}

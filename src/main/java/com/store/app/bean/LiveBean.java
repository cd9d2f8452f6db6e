/*
 * Carries one public int type, set by its only constructor.
 */
package com.store.app.bean;

public class LiveBean {


    public int type;
    public LiveBean(int type) {
        this.type = type;
    }
}

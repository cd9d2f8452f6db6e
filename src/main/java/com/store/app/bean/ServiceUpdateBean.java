/*
 * Wraps one public int type, which is passed to the constructor.
 */
package com.store.app.bean;

public class ServiceUpdateBean {

    public int type;

    public ServiceUpdateBean(int type) {
        this.type = type;
    }
}

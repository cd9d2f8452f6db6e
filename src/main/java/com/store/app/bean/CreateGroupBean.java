/*
 * Holds one read-only id string, null unless filled externally.
 */
package com.store.app.bean;

public class CreateGroupBean {
    private String id;

    public String getId() {
        return id;
    }
}

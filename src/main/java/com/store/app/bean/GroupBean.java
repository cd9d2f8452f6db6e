/*
 * Read-only group id and name pair, both null unless filled externally.
 */
package com.store.app.bean;

public class GroupBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

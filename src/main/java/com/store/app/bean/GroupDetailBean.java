/*
 * Read-only group name and description, with no setters.
 */
package com.store.app.bean;

public class GroupDetailBean {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}

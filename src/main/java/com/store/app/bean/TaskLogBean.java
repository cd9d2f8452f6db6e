/*
 * An immutable pair of a title and a time string, both fixed by the constructor; there are no
 * setters.
 */
package com.store.app.bean;

public class TaskLogBean {
    private String title;
    private String time;

    public TaskLogBean(String title, String time) {
        this.title = title;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}

/*
 * One poster entry: path_id, its URL and a title, each a string with a plain getter and setter
 * that stores null or empty values unchanged.
 */
package com.store.app.bean;

public class PosterBean {
    private String path_id;
    private String pathUrl;
    private String title;

    public String getPath_id() {
        return path_id;
    }

    public void setPath_id(String path_id) {
        this.path_id = path_id;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

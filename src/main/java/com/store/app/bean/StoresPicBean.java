/*
 * One store picture: a docId and its url, both strings with plain getters and setters and no
 * checks.
 */
package com.store.app.bean;

public class StoresPicBean {
    private String docId;
    private String url;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * One task detail entry: docId, title, picture URL and an optional Bitmap, each with a plain
 * getter and setter.
 */
package com.store.app.bean;

import android.graphics.Bitmap;

public class TaskDetailsListBean {
    private String docId;
    private String title;
    private String picUrl;
    /**
     * Null until setBitmap is called; the bean then holds a strong reference, so the pixel memory
     * lives as long as the bean.
     */
    private Bitmap bitmap;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

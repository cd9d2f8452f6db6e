/*
 * Mutable holder tying a decoded Bitmap, an InputStream and three string references (path,
 * doc_path, docId) to one image; every field starts null and changes only through its setter.
 */
package com.store.app.bean;

import android.graphics.Bitmap;
import java.io.InputStream;

public class BitmapBean {
    private Bitmap bitmap;
    /**
     * The stream is stored as given; nothing in this class reads or closes it.
     */
    private InputStream isBm;
    private String path;
    private String doc_path;
    private String docId;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public InputStream getIsBm() {
        return isBm;
    }

    public void setIsBm(InputStream isBm) {
        this.isBm = isBm;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDoc_path() {
        return doc_path;
    }

    public void setDoc_path(String doc_path) {
        this.doc_path = doc_path;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }
}

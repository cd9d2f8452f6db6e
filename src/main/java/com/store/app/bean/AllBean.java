/*
 * Generic wrapper pairing a list of T with a string-to-string doc_url map; it has no setters.
 */
package com.store.app.bean;

import java.util.List;
import java.util.Map;

public class AllBean<T> {
    private List<T> list;
    private Map<String,String> doc_url;

    public List<T> getList() {
        return list;
    }

    public Map<String,String> getDoc_url() {
        return doc_url;
    }
}

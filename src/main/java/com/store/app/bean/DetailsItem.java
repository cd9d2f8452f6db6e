/*
 * Serializable holder for desc1 text, an image_detail string and a String-to-String map. setMap
 * and getMap store and return the same map reference, so later changes by the caller show through.
 * Serializing fails with NotSerializableException if the supplied map is not serializable.
 */
package com.store.app.bean;

import java.io.Serializable;
import java.util.Map;

public class DetailsItem implements Serializable{
    private String desc1;//拆分出来的对象
    private String image_detail;//拆分出来的图片
    private Map<String,String> map;

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getImage_detail() {
        return image_detail;
    }

    public void setImage_detail(String image_detail) {
        this.image_detail = image_detail;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}

/*
 * WypGoodsBean plus one pic_info_url string with a getter and setter.
 */
package com.store.app.bean;

public class BookedBean extends WypGoodsBean {
    private String pic_info_url;

    public String getPic_info_url() {
        return pic_info_url;
    }

    public void setPic_info_url(String pic_info_url) {
        this.pic_info_url = pic_info_url;
    }
}

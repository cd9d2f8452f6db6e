/*
 * One goods line of a sale order: type, name, count, price, specification, image info and picture
 * URL, all strings with plain setters and no checks.
 */
package com.store.app.bean;

public class OrderSellGoodsBean {
    private String type;
    private String goodsName;
    /**
     * Count and price are strings, so any line total has to be computed by parsing both.
     */
    private String goodsCount;
    private String goodsPrice;
    private String specification;
    private String item_image_info;
    /**
     * A separate slot from item_image_info; the two are set independently.
     */
    private String pic_url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public void setItem_image_info(String item_image_info) {
        this.item_image_info = item_image_info;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}

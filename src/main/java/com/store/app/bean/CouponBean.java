/*
 * Coupon record with 27 private String fields covering counts, prices, refund flags, dates, status
 * and usage areas, each read and written through its own getter and setter. It implements
 * Serializable directly rather than through BaseBean, so it carries no response status fields.
 * Every field is null until set, and numbers and dates stay as text, so any comparison or
 * arithmetic on them needs parsing by the caller. toString joins the fields into one line for
 * logging.
 */
package com.store.app.bean;

import java.io.Serializable;

public class CouponBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps streams written by one build readable by another as long as
     * field changes stay compatible under Java serialization rules; changing it makes earlier
     * serialized coupons fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 2536602110769889411L;

    /**
     * is_refund_expired and is_refund_anytime are Strings rather than booleans, so callers must
     * test them by comparing text, and null means not set.
     */
    private String is_refund_expired; //是否允许过期退款
    /**
     * verified_num, issued_num, used_num and onsell_num are counts kept as text; "10" and "3" must
     * be parsed to 10 and 3 before subtracting to 7, and Integer.parseInt throws
     * NumberFormatException on null or non-digit text.
     */
    private String verified_num; //已核销数量
    private String voucher_amount; //券金额
    private String status; //状态
    private String member_type_key; //会员或流量会员
    private String pic_path; //图片路径
    private String issued_num; //已发行数量
    private String category_id; //可用品类
    /**
     * This field and the other price and amount fields are Strings; adding "1.5" and "2" as text
     * concatenates to "1.52", so parse them before any arithmetic.
     */
    private String market_price_gold; //指定零售价
    private String desc1; //描述
    private String used_num; //已使用数量
    private String member_id; //会员id
    private String market_price_voucher; //市场价
    private String settle_price; //结算价格
    private String is_refund_anytime; //任意时间退款
    private String title; //券标题
    private String onsell_num; //可售出数量
    private String market_price; //市场价格
    private String item_id; //券id
    private String issued_date; //发行时间
    private String limit_amount; //券交易金额
    private String market_price_bonus; //券赠送数额
    /**
     * The kind is stored as free text; this class does not check it against the three kinds
     * listed.
     */
    private String coupon_prop; //券属性 (专有券，商家券，平台券）
    private String expired_date;//有效期
    private String per_limit;//每人限领
    /**
     * Only url1 and url2 exist, so a third area would need a new field, accessors and a toString
     * entry.
     */
    private String url1;//消费区域，有可能有多个urlXXX
    private String url2;


    public String getExpired_date() {
        return expired_date;
    }

    public String getPer_limit() {
        return per_limit;
    }

    /**
     * Stored as given, without any check, so a non-numeric or null limit only surfaces in the code
     * that reads it.
     */
    public void setPer_limit(String per_limit) {
        this.per_limit = per_limit;
    }

    /**
     * Stores the date text unchanged; no format or range check happens here, so an unparseable
     * date is found only by whoever reads it.
     */
    public void setExpired_date(String expired_date) {

        this.expired_date = expired_date;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getIs_refund_expired() {
        return is_refund_expired;
    }

    public void setIs_refund_expired(String is_refund_expired) {
        this.is_refund_expired = is_refund_expired;
    }

    public String getVerified_num() {
        return verified_num;
    }

    public void setVerified_num(String verified_num) {
        this.verified_num = verified_num;
    }

    public String getVoucher_amount() {
        return voucher_amount;
    }

    public void setVoucher_amount(String voucher_amount) {
        this.voucher_amount = voucher_amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMember_type_key() {
        return member_type_key;
    }

    public void setMember_type_key(String member_type_key) {
        this.member_type_key = member_type_key;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getIssued_num() {
        return issued_num;
    }

    public void setIssued_num(String issued_num) {
        this.issued_num = issued_num;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getMarket_price_gold() {
        return market_price_gold;
    }

    public void setMarket_price_gold(String market_price_gold) {
        this.market_price_gold = market_price_gold;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getUsed_num() {
        return used_num;
    }

    public void setUsed_num(String used_num) {
        this.used_num = used_num;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMarket_price_voucher() {
        return market_price_voucher;
    }

    public void setMarket_price_voucher(String market_price_voucher) {
        this.market_price_voucher = market_price_voucher;
    }

    public String getSettle_price() {
        return settle_price;
    }

    public void setSettle_price(String settle_price) {
        this.settle_price = settle_price;
    }

    public String getIs_refund_anytime() {
        return is_refund_anytime;
    }

    public void setIs_refund_anytime(String is_refund_anytime) {
        this.is_refund_anytime = is_refund_anytime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOnsell_num() {
        return onsell_num;
    }

    public void setOnsell_num(String onsell_num) {
        this.onsell_num = onsell_num;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getIssued_date() {
        return issued_date;
    }

    public void setIssued_date(String issued_date) {
        this.issued_date = issued_date;
    }

    public String getLimit_amount() {
        return limit_amount;
    }

    public void setLimit_amount(String limit_amount) {
        this.limit_amount = limit_amount;
    }

    public String getMarket_price_bonus() {
        return market_price_bonus;
    }

    public void setMarket_price_bonus(String market_price_bonus) {
        this.market_price_bonus = market_price_bonus;
    }

    public String getCoupon_prop() {
        return coupon_prop;
    }

    public void setCoupon_prop(String coupon_prop) {
        this.coupon_prop = coupon_prop;
    }

    @Override
    public String toString() {
        // Built by concatenation, so a null field prints as title='null'; per_limit is the one
        // field not included in the output.
        return "CouponBean{" +
                "is_refund_expired='" + is_refund_expired + '\'' +
                ", verified_num='" + verified_num + '\'' +
                ", voucher_amount='" + voucher_amount + '\'' +
                ", status='" + status + '\'' +
                ", member_type_key='" + member_type_key + '\'' +
                ", pic_path='" + pic_path + '\'' +
                ", issued_num='" + issued_num + '\'' +
                ", category_id='" + category_id + '\'' +
                ", market_price_gold='" + market_price_gold + '\'' +
                ", desc1='" + desc1 + '\'' +
                ", used_num='" + used_num + '\'' +
                ", member_id='" + member_id + '\'' +
                ", market_price_voucher='" + market_price_voucher + '\'' +
                ", settle_price='" + settle_price + '\'' +
                ", is_refund_anytime='" + is_refund_anytime + '\'' +
                ", title='" + title + '\'' +
                ", onsell_num='" + onsell_num + '\'' +
                ", market_price='" + market_price + '\'' +
                ", item_id='" + item_id + '\'' +
                ", issued_date='" + issued_date + '\'' +
                ", limit_amount='" + limit_amount + '\'' +
                ", market_price_bonus='" + market_price_bonus + '\'' +
                ", coupon_prop='" + coupon_prop + '\'' +
                ", expired_date='" + expired_date + '\'' +
                ", url1='" + url1 + '\'' +
                ", url2='" + url2 + '\'' +
                '}';
    }
}

/*
 * Store detail record that adds a store's name, number, address, pictures, location, contact data
 * and flags to the inherited status fields, each held as a String. Every field is public and most
 * have a plain getter and setter pair, so callers may use either path and reach the same value.
 * Five fields start as empty strings instead of null, so reading them before any set gives ""
 * rather than null.
 */
package com.store.app.bean;

/**
 * Extending BaseBean means one instance carries rsp_code, error_code and error_msg next to the
 * store fields, and serializes them together.
 */
public class ConvientStoreDetailInfo extends BaseBean {
  public String stores_name;
  public String stores_no;
  public String address;
  public String logo_pic_path;
  public String over_amount;
  /**
   * There is no getter or setter under this field's own name; getDeliveried_scope and
   * setDeliveried_scope below read and write it.
   */
  public String deliveried_range;
  public String service_tel;//电话
  /**
   * Starts as "", so code that reads it before any set sees an empty string, not null; a later set
   * with null still replaces it with null.
   */
  public String stores_type_key = "";//营业种类
  public String business_type_key = "";//经营类型
  /**
   * Longitude and latitude are held as text and are null until set, so any map or distance use
   * must parse them to numbers and handle null first.
   */
  public String longitude;//经度
  public String latitude;//纬度
  public String area_id;
  public String area_desc;
  public String desc1 = "";//商家介绍
  public String activity_pic_info;//活动
  public String activity_posters;
  public String label;//商家标签
  public String neighbor_pic_path;
  public String activity_servcie;
  public String contact_person;//联系人
  /**
   * Starts as "", like the other defaulted fields; this class does not limit which values it may
   * hold.
   */
  public String favorite_flag = "";//是否收藏

  public String opening_time;//营业时间
  public String stores_thumbnail_path = "";//店铺头像

  public String getService_tel() {
    return service_tel;
  }

  public void setService_tel(String service_tel) {
    this.service_tel = service_tel;
  }

  public String getActivity_pic_info() {
    return activity_pic_info;
  }

  public void setActivity_pic_info(String activity_pic_info) {
    this.activity_pic_info = activity_pic_info;
  }

  public String getActivity_posters() {
    return activity_posters;
  }

  public void setActivity_posters(String activity_posters) {
    this.activity_posters = activity_posters;
  }

  public String getActivity_servcie() {
    return activity_servcie;
  }

  public void setActivity_servcie(String activity_servcie) {
    this.activity_servcie = activity_servcie;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getArea_desc() {
    return area_desc;
  }

  public void setArea_desc(String area_desc) {
    this.area_desc = area_desc;
  }

  public String getArea_id() {
    return area_id;
  }

  public void setArea_id(String area_id) {
    this.area_id = area_id;
  }

  public String getBusiness_type_key() {
    return business_type_key;
  }

  public void setBusiness_type_key(String business_type_key) {
    this.business_type_key = business_type_key;
  }

  public String getContact_person() {
    return contact_person;
  }

  public void setContact_person(String contact_person) {
    this.contact_person = contact_person;
  }

  /**
   * Returns deliveried_range, because no deliveried_scope field exists; this pair is the only
   * method access to that field.
   */
  public String getDeliveried_scope() {
    return deliveried_range;
  }

  /**
   * Writes deliveried_range, so a value set here is what both the public field and
   * getDeliveried_scope then show.
   */
  public void setDeliveried_scope(String deliveried_scope) {
    this.deliveried_range = deliveried_scope;
  }

  public String getDesc1() {
    return desc1;
  }

  public void setDesc1(String desc1) {
    this.desc1 = desc1;
  }

  public String getFavorite_flag() {
    return favorite_flag;
  }

  public void setFavorite_flag(String favorite_flag) {
    this.favorite_flag = favorite_flag;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLogo_pic_path() {
    return logo_pic_path;
  }

  public void setLogo_pic_path(String logo_pic_path) {
    this.logo_pic_path = logo_pic_path;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public String getNeighbor_pic_path() {
    return neighbor_pic_path;
  }

  public void setNeighbor_pic_path(String neighbor_pic_path) {
    this.neighbor_pic_path = neighbor_pic_path;
  }

  public String getOpening_time() {
    return opening_time;
  }

  public void setOpening_time(String opening_time) {
    this.opening_time = opening_time;
  }

  public String getOver_amount() {
    return over_amount;
  }

  public void setOver_amount(String over_amount) {
    this.over_amount = over_amount;
  }

  public String getStores_name() {
    return stores_name;
  }

  public void setStores_name(String stores_name) {
    this.stores_name = stores_name;
  }

  public String getStores_no() {
    return stores_no;
  }

  public void setStores_no(String stores_no) {
    this.stores_no = stores_no;
  }

  public String getStores_thumbnail_path() {
    return stores_thumbnail_path;
  }

  public void setStores_thumbnail_path(String stores_thumbnail_path) {
    this.stores_thumbnail_path = stores_thumbnail_path;
  }

  public String getStores_type_key() {
    return stores_type_key;
  }

  public void setStores_type_key(String stores_type_key) {
    this.stores_type_key = stores_type_key;
  }
}

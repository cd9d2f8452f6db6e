/*
 * Holds the details of one store as a flat set of 23 mutable String fields, each with a getter
 * that returns the field and a setter that overwrites it. Nothing here validates, parses, trims or
 * derives a value, so every field stays null until a caller sets it and reads back exactly what
 * was stored. No field depends on another, so callers can fill and read them in any order.
 */
package com.store.app.bean;

/**
 * Only the implicit no-argument constructor exists, so an instance is built empty and filled
 * through setters; the class does not implement Serializable, so it cannot go through Java object
 * serialization as it stands.
 */
public class StoresDetailsBean {
    /**
     * Kept apart from activity_posters_json and activity_posters; setting one of these three never
     * changes the others, so a caller that needs them consistent must set each one.
     */
    private String activity_pic_info;
    private String activity_posters_json;//活动海报
    /**
     * The url and path fields for the neighbor and head pictures are separate strings; no method
     * turns a path into a URL, so both must be set if both are read.
     */
    private String neighbor_pic_url;
    private String head_pic_url;
    private String stores_thumbnail_path;
    private String label;//	标签
    private String stores_name;	//商圈名称
    private String desc1;	//商圈描述
    private String stores_no;	//商圈编号
    private String address	;//商圈地址
    /**
     * Longitude and latitude are stored as text, not numbers, so anything doing map or distance
     * work has to parse them and cope with null or non-numeric values itself.
     */
    private String longitude	;//经度
    private String latitude	;//纬度
    private String logo_pic_path	;//logo图片相对路径
    private String neighbor_pic_path	;//邻居头像
    private String head_pic_path	;//邻居头像
    private String activity_posters;	//活动海报
    private String activity_servcie;//活动触点服务
    /**
     * The two type key fields accept any string; no set of allowed keys is enforced here.
     */
    private String business_type_key;
    private String stores_type_key;
    private String contact_person;
    private String contact_tel;
    private String area_desc;
    private String area_id;

    /**
     * Accessor names keep the underscored field names, so JavaBeans introspection reports
     * properties such as stores_thumbnail_path; renaming a field without its getter and setter, or
     * the reverse, changes what reflection-based binding sees.
     */
    public String getStores_thumbnail_path() {
        return stores_thumbnail_path;
    }

    public void setStores_thumbnail_path(String stores_thumbnail_path) {
        this.stores_thumbnail_path = stores_thumbnail_path;
    }

    public String getActivity_pic_info() {
        return activity_pic_info;
    }

    public void setActivity_pic_info(String activity_pic_info) {
        this.activity_pic_info = activity_pic_info;
    }

    public String getActivity_posters_json() {
        return activity_posters_json;
    }

    public void setActivity_posters_json(String activity_posters_json) {
        this.activity_posters_json = activity_posters_json;
    }

    public String getNeighbor_pic_url() {
        return neighbor_pic_url;
    }

    public void setNeighbor_pic_url(String neighbor_pic_url) {
        this.neighbor_pic_url = neighbor_pic_url;
    }

    public String getHead_pic_url() {
        return head_pic_url;
    }

    public void setHead_pic_url(String head_pic_url) {
        this.head_pic_url = head_pic_url;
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

    public String getContact_tel() {
        return contact_tel;
    }

    public void setContact_tel(String contact_tel) {
        this.contact_tel = contact_tel;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getHead_pic_path() {
        return head_pic_path;
    }

    public void setHead_pic_path(String head_pic_path) {
        this.head_pic_path = head_pic_path;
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

    public String getStores_type_key() {
        return stores_type_key;
    }

    public void setStores_type_key(String stores_type_key) {
        this.stores_type_key = stores_type_key;
    }
}

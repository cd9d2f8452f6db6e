/*
 * Holds one contact record as plain mutable state: an int id, string ids, a nickname, two avatar
 * fields, a contact-book flag and a spare field. The constructor sets all eight at once, then each
 * field has its own getter and setter, with no validation anywhere.
 */
package com.hyphenate.easeui.model;

/**
 * 数据库表对应的实体类
 */
public class HyUserDao {

    private int id;
    private String memberid;
    private String imuserid;
    private String nickname;
    private String faceimgid;
    private String faceimg;
    /**
     * Kept as a String rather than a boolean, so callers compare text values; nothing here limits
     * what it may hold.
     */
    private String isme;// 是否来自我的通讯录标识

    /**
     * Arguments follow field order except other, declared further down, which comes last; values
     * are stored exactly as given, nulls included.
     */
    public HyUserDao(int id, String memberid, String imuserid, String nickname, String faceimgid, String faceimg,String isme, String other) {
        this.id = id;
        this.memberid = memberid;
        this.imuserid = imuserid;
        this.nickname = nickname;
        this.faceimgid = faceimgid;
        this.faceimg = faceimg;
        this.isme = isme;
        this.other = other;
    }

    private String other;//预留

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getImuserid() {
        return imuserid;
    }

    public void setImuserid(String imuserid) {
        this.imuserid = imuserid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaceimgid() {
        return faceimgid;
    }

    public void setFaceimgid(String faceimgid) {
        this.faceimgid = faceimgid;
    }

    public String getFaceimg() {
        return faceimg;
    }

    public void setFaceimg(String faceimg) {
        this.faceimg = faceimg;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getIsme() {
        return isme;
    }

    /**
     * Accepts any string or null; nothing ties it to the other fields.
     */
    public void setIsme(String isme) {
        this.isme = isme;
    }
}

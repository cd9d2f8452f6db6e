/*
 * Holds one member's identifier, picture path, nickname, mobile and chat user id as Strings. It
 * also has a selection flag that exists only as local state behind its own accessors.
 */
package com.store.app.bean;

public class MemberInfoBean {
    /**
     * All five String fields are declared on one line, and each is null until its setter runs.
     */
    private String consumer_id,head_pic_path,nick_name,mobile,im_user_id;
    /**
     * Defaults to false. Its accessors are named isSelect and setSelect, without the "if" in the
     * field name.
     */
    private boolean ifSelect;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIm_user_id() {
        return im_user_id;
    }

    public void setIm_user_id(String im_user_id) {
        this.im_user_id = im_user_id;
    }

    public boolean isSelect() {
        return ifSelect;
    }

    public void setSelect(boolean ifSelect) {
        this.ifSelect = ifSelect;
    }

    public String getConsumer_id() {
        return consumer_id;
    }

    public void setConsumer_id(String consumer_id) {
        this.consumer_id = consumer_id;
    }

    public String getHead_pic_path() {
        return head_pic_path;
    }

    public void setHead_pic_path(String head_pic_path) {
        this.head_pic_path = head_pic_path;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
}

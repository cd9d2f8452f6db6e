/*
 * Holds an IM user's id, nickname and head picture path; with no setters or constructor, the shown
 * code never assigns them, so each getter returns null until they are filled by other means.
 */
package com.store.app.imlife.bean;

public class UserUrlBean {
    private String im_user_id;
    private String nickname;
    private String head_pic_path;

    public String getIm_user_id() {
        return im_user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_pic_path() {
        return head_pic_path;
    }
}

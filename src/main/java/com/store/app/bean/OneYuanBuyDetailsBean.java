/*
 * One participant entry of an activity: nickname, mobile, creation date and status, held as
 * strings and exposed through getters only.
 */
package com.store.app.bean;

public class OneYuanBuyDetailsBean {
    private String nick_name;
    private String mobile;
    private String created_date;
    private String status;

    public String getNick_name() {
        return nick_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getStatus() {
        return status;
    }
}

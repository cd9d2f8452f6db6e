/*
 * Exposes member fields publicly and starts each at an empty string rather than null. The only
 * private state is a choice flag with accessors, which starts false.
 */
package com.store.app.bean;

public class MembersDTBean {

  public String cash_balance="";
    public String consumer_id="";
    public String gold="";
    public String mobile="";
    public String nick_name="";

    private boolean isChoose =false;

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}

/*
 * Records a list position and a checked flag, both set by the constructor and changeable later
 * through the setters.
 */
package com.store.app.bean;

public class SendStampsBean {
    private boolean ischeck;
    private int position;
   public SendStampsBean(int position, boolean ischeck){
       this.position=position;
       this.ischeck=ischeck;
   }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The getter is named ischeck() instead of isIscheck(), so callers must use this exact name.
     */
    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}

/*
 * Marks one row of a cart list by its type, checked flag and position, plus the position of its
 * parent row when the four-argument constructor is used.
 */
package com.store.app.bean;

public class ShopCarBean {
    private int type;
    private boolean check;
    private int position;
    /**
     * The three-argument constructor leaves this at the int default of 0.
     */
    private int parentPosition;

    public ShopCarBean(int type, boolean check, int position) {
        this.type = type;
        this.check = check;
        this.position = position;
    }

    public ShopCarBean(int type, boolean check, int position, int parentPosition) {
        this(type, check, position);
        this.parentPosition = parentPosition;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return check;
    }

    public int getPosition() {
        return position;
    }

    public int getParentPosition() {
        return parentPosition;
    }
}

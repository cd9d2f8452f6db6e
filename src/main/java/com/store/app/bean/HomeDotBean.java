/*
 * Wraps a single public int type that is given at construction.
 */
package com.store.app.bean;

public class HomeDotBean {
  public int type;

    public HomeDotBean(int type) {
        this.type = type;

    }
}

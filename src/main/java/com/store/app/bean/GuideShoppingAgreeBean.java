/*
 * GuideShoppingNewBean under a separate type, adding nothing.
 */
package com.store.app.bean;

public class GuideShoppingAgreeBean extends GuideShoppingNewBean {
}

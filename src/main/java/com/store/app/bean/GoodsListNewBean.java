/*
 * GoodsDetailsNewBean under its own name, adding no fields or methods.
 */
package com.store.app.bean;

public class GoodsListNewBean extends GoodsDetailsNewBean {
}

/*
 * Reuses the members of GoldLogBean unchanged under its own type name.
 */
package com.store.app.bean;

public class MoneyLogBean extends GoldLogBean {
}

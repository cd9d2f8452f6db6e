/*
 * Declares an empty type with no fields or methods.
 */
package com.store.app.imlife.bean;

public class HxCmdBean {
}

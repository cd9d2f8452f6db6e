/*
 * Carries the same members as UserUrlBean under its own type name and adds nothing.
 */
package com.store.app.bean;

import com.store.app.imlife.bean.UserUrlBean;

public class HXUserBean extends UserUrlBean {
}

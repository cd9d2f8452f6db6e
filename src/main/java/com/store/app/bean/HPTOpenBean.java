/*
 * AllBean parameterised with ListBean, whose rows add nothing to HPTOpenDetailBean.Bean.
 */
package com.store.app.bean;

public class HPTOpenBean extends AllBean<HPTOpenBean.ListBean> {

    public static class ListBean extends HPTOpenDetailBean.Bean {
    }
}

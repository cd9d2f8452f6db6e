/*
 * AllBean over ListBean rows that reuse the members of GoodsBean unchanged.
 */
package com.store.app.bean;

public class StorePreviewFeatureGoodBean extends AllBean<StorePreviewFeatureGoodBean.ListBean> {

    public static class ListBean extends GoodsBean {
    }
}

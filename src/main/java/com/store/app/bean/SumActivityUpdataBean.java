package com.store.app.bean;

public class SumActivityUpdataBean {
    /**
     * The constructor stores type unchecked, so values outside 1 to 3 pass through.
     */
    public SumActivityUpdataBean(int type) {
        this.type = type;
    }

    /**
     * 1、add_storesFra 新增商圈刷新
     * 2、addMbFra      新增任务点刷新
     * 3、GlobalSearchActivity 全局搜索界面
     */
    public int type;
}

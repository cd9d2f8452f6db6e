package com.hyphenate.easeui.model;

public class UserEventBean {

    public String username;//环信的ID
    /**
     * No range check; codes outside the listed ones are stored unchanged.
     */
    public int type;//0 添加好友  1 删除好友  2 更新感觉 3 更新群聊好友列表（数据库）4 更新群聊天数据库 环信列表

    public UserEventBean(String username, int type) {
        this.username = username;
        this.type = type;
    }
}

/*
 * Read-only record of one assistant: assistant_id, name, mobile, head picture path and remark,
 * each a string that its getter returns unchanged.
 */
package com.store.app.bean;

public class HelperBean {
    private String assistant_id;
    private String name;
    private String mobile;
    private String head_pic_path;
    private String remark;

    public String getAssistant_id() {
        return assistant_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHead_pic_path() {
        return head_pic_path;
    }

    public String getRemark() {
        return remark;
    }
}

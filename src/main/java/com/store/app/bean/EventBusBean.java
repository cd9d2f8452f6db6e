/*
 * Message object with an int type, an int index and a String data, built by three constructors;
 * fields a constructor leaves out default to 0 and null.
 */
package com.store.app.bean;

/**
 * EventBus消息事件实体类
 */
public class EventBusBean {
    public int type;
    public int index;
    public String data;

    public EventBusBean(int type) {
        this.type = type;
    }

    public EventBusBean(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public EventBusBean(int type, int index, String data) {
        this.type = type;
        this.index = index;
        this.data = data;
    }
}

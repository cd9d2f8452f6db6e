/*
 * Identical to SubTaskDetailsBean: a separate type that adds no members.
 */
package com.store.app.bean;

public class NewTaskDetialsBean extends SubTaskDetailsBean {
}

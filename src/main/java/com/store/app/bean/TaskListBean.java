/*
 * Adds task_id and processing_id, both read-only strings, to the task details inherited from
 * SubTaskDetailsBean.
 */
package com.store.app.bean;

public class TaskListBean extends SubTaskDetailsBean {
    private String task_id;
    private String processing_id;

    public String getTask_id() {
        return task_id;
    }

    public String getProcessing_id() {
        return processing_id;
    }
}

package com.ixtario.task.util;

import java.util.List;

/**
 * The answer of sdkreqtasklist: c is 0 when data holds the page's tasks, else des says why.
 */
public class TaskListResponse {
    private int c;
    private String des;
    private List<NormalTask> data;

    public int getCode() {
        return c;
    }

    public List<NormalTask> getData() {
        return data;
    }

    public void setData(List<NormalTask> data) {
        this.data = data;
    }
}

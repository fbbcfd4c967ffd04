package com.ixtario.task.util;

/**
 * The request of sdkreqtasklist: the app, the user and its token, and the page (from 0).
 */
class TaskListRequest {
    private long appiid;
    private long sdkuseriid;
    private String token;
    private int pagecode;
    private int pagesize;
    private String pkgname;

    TaskListRequest build(long appId, long userId, String token, int pageCode, int pageSize, String pkgName) {
        this.appiid = appId;
        this.sdkuseriid = userId;
        this.token = token;
        this.pagecode = pageCode;
        this.pagesize = pageSize;
        this.pkgname = pkgName;
        return this;
    }
}

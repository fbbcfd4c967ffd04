package com.ixtario.task.util;

/**
 * The report of sdkfinishtask: the user finished the task taskiid.
 */
class FinishTaskRequest {
    private String token;
    private long appiid;
    private long sdkuseriid;
    private long taskiid;

    void setToken(String token) {
        this.token = token;
    }

    void setAppiid(long appiid) {
        this.appiid = appiid;
    }

    void setSdkuseriid(long sdkuseriid) {
        this.sdkuseriid = sdkuseriid;
    }

    void setTaskiid(long taskiid) {
        this.taskiid = taskiid;
    }
}

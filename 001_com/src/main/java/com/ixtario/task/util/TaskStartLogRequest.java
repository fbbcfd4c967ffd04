/*
 * A value holder for one task-start report: every field is final, set once by the constructor, and
 * the class has no getter.
 */
package com.ixtario.task.util;

/**
 * The report of sdklogstarttask: the user started the task taskiid. ost 1 is Android.
 */
class TaskStartLogRequest {
    private final String token;
    private final long sdkuseriid;
    private final long appiid;
    private final long taskiid;
    private final int ost;
    private final String imei;
    private final String idfa;
    private final String model;

    /**
     * The order is user id, app id, then task id: three longs that can be swapped without a
     * compile error.
     */
    TaskStartLogRequest(String token, long userId, long appId, long taskId, int ost, String imei, String idfa, String model) {
        this.token = token;
        this.sdkuseriid = userId;
        this.appiid = appId;
        this.taskiid = taskId;
        this.ost = ost;
        this.imei = imei;
        this.idfa = idfa;
        this.model = model;
    }
}

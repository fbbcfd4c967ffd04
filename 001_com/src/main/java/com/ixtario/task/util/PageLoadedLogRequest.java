/*
 * A value holder for one page-view report: the constructor sets each field once, every field is
 * final, and the class has no getter.
 */
package com.ixtario.task.util;

/**
 * The report of a task page shown (sdklogreqsimplelist, sdklogreqmoretasks). ost 1 is Android.
 */
class PageLoadedLogRequest {
    private final String token;
    private final long sdkuseriid;
    private final long appiid;
    private final int ost;
    private final String imei;
    private final String idfa;
    private final String model;

    /**
     * The user id comes before the app id; both are long, so swapping them still compiles.
     */
    PageLoadedLogRequest(String token, long userId, long appId, int ost, String imei, String idfa, String model) {
        this.token = token;
        this.sdkuseriid = userId;
        this.appiid = appId;
        this.ost = ost;
        this.imei = imei;
        this.idfa = idfa;
        this.model = model;
    }
}

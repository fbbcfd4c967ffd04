package com.quamevan.player.common.ad.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * The record of one ad show, reported to the TJ path "ad" when the show ends. The *Duration
 * fields and showTime hold System.currentTimeMillis() stamps; getMap turns them into lengths.
 * equals is identity, so the controller's distinct() drops only a second report of the same show.
 */
public class AdReportInfo {
    /** When the show started. */
    public long showTime;
    /** When the ad network answered, 0 if it never did. */
    public long adRequestDuration;
    /** When the ad appeared, 0 if it never did. */
    public long adStartDuration;
    /** When the show was reported. */
    public long adDuration;
    /** 0 shown and closed, 1 failed; below 0 is never reported. */
    public int adResult;
    public String adFailedMsg;
    public int adTapTimes;

    public String adSdkName;
    public String adSdkVer;
    public int adSdkAppCode;
    public int adPluginCode;
    public int adType;
    /** The slot's code (1 splash, 2 pre-roll, 3 pause, ...; 999 other). */
    public int adLocation;

    public String clientVer;
    public int clientAppCode;
    public String clientPkgName;

    public void addAdTapTimes(int times) {
        adTapTimes += times;
    }

    /**
     * The fields to report, or null for a record whose show never started. Lengths are measured
     * from showTime; ad_duration is how long the ad was on screen.
     */
    public Map<String, Object> getMap() {
        if (showTime <= 0) {
            return null;
        }
        Map<String, Object> map = new TreeMap<>();
        map.put("ad_result", adResult);
        map.put("ad_failed_msg", adFailedMsg == null ? "" : adFailedMsg);
        map.put("ad_request_duration", adRequestDuration > 0 ? adRequestDuration - showTime : 0);
        map.put("ad_start_duration", adStartDuration > 0 ? adStartDuration - showTime : 0);
        map.put("ad_duration", adStartDuration > 0 && adDuration > 0 ? adDuration - adStartDuration : 0);
        map.put("ad_tap_times", adTapTimes);
        map.put("ad_sdk_name", adSdkName == null ? "" : adSdkName);
        map.put("ad_sdk_ver", adSdkVer == null ? "" : adSdkVer);
        map.put("ad_sdk_appcode", adSdkAppCode);
        map.put("ad_plugin_code", adPluginCode);
        map.put("ad_type", adType);
        map.put("ad_location", adLocation);
        map.put("show_time", showTime);
        map.put("client_ver", clientVer == null ? "" : clientVer);
        map.put("client_appcode", clientAppCode);
        map.put("client_pkgname", clientPkgName == null ? "" : clientPkgName);
        return map;
    }
}

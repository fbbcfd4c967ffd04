/*
 * Sends one ad's exposure and click tracking URLs as HTTP GETs, each kind at most once at a time
 * per Reporter instance. A flag per kind is claimed under the instance lock before a background
 * thread starts, then set to whether any URL of that kind succeeded, so a round where every URL
 * fails lets a later call send them all again. report gives each URL up to three attempts.
 */
package com.ixtario.ad.util;

import android.view.View;

import com.ixtario.ad.core.XPandAdData;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class Reporter{

    /**
     * Exposure flag; shared by the calling threads and the report thread, written only under the
     * instance lock.
     */
    private boolean reportedStateCache=false;

    public void reportExposure(final XPandAdData inData, View view) {
        Util util = new Util();
        // Unlocked fast path; it may read a stale value, so the locked check below is what
        // decides.
        if (this.reportedStateCache) {
            return;
        }

        if (!util.hasStandardVisibleRec(view)) {
            return;
        }
        //多线程调用，只允许上报一次，所以需要加锁
        synchronized (this) {
            // Check-and-set under the lock lets exactly one of several racing callers through; the
            // unlocked check alone could pass two.
            if (!this.reportedStateCache) {
                this.reportedStateCache = true;
            }else{
                return;
            }
        }
        // The user agent is read from the view's context on the calling thread before the work
        // moves to a background thread.
        final String userAgent = util.getUserAgent(view.getContext());
        startReportThread(inData, userAgent);
    }

    public boolean isExposureReported() {
        return this.reportedStateCache;
    }

    public boolean isClickReported() {
        return this.reportedClickStateCache;
    }

    /**
     * Click flag, following the same claim-then-reset scheme as the exposure flag.
     */
    private boolean reportedClickStateCache=false;

    void reportOnClicked(final XPandAdData inData,final String userAgent){
        if (this.reportedClickStateCache) {
            return;
        }
        synchronized (this) {
            if (!this.reportedClickStateCache) {
                this.reportedClickStateCache = true;
            }else{
                return;
            }
        }

        // Sending happens on a new thread, so this method returns before any click URL is
        // contacted.
        new Thread(new Runnable() {
            public void run() {
                boolean anySucceeded = false;
                if (inData != null && inData.ctck != null) {
                    String[] clickUrls = inData.ctck; //上报的点击链接
                    int j = clickUrls.length;
                    for (int i = 0; i < j; i++) {
                        String str = clickUrls[i];
                        if (report(str,userAgent)) {  //点击上报
                            anySucceeded = true;
                            XPandLog.d("Successfully reported click successfully:", str);
                        }else{
                            XPandLog.d("Failed to report click:", str);
                        }
                    }
                    // E.g. with three click URLs all failing, the flag becomes false and the next
                    // call resends all three; one success keeps it true. If inData or ctck is
                    // null, this block is skipped and the flag stays true.
                    synchronized (Reporter.this) {
                        Reporter.this.reportedClickStateCache = anySucceeded;
                    }
                }
            }
        }).start();
    }


    private void startReportThread(final XPandAdData inData,final String userAgent) {
        new Thread(new Runnable() {
            public void run() {
                boolean anySucceeded = false;
                if (inData != null && inData.extck != null) {
                    String[] exposureUrls = inData.extck; //上报的展示链接
                    int j = exposureUrls.length;
                    for (int i = 0; i < j; i++) {
                        String str = exposureUrls[i];
                        if (report(str,userAgent)) {  //展示上报
                            anySucceeded = true;
                            XPandLog.d("Successfully reported exposure successfully:", str);
                        }else{
                            XPandLog.d("Failed to report exposure:", str);
                        }
                    }
                    // Same reset rule as for clicks: false only when every exposure URL failed; a
                    // null inData or extck leaves it true.
                    synchronized (Reporter.this) {
                        Reporter.this.reportedStateCache = anySucceeded;
                    }
                }
            }
        }).start();
    }

    /**
     * Each attempt builds a fresh client with 8-second timeouts and sends the user agent header;
     * the first 2xx returns true. Non-2xx replies and exceptions each use up an attempt, e.g. 500,
     * 500, 200 returns true on the third try, while three failures return false.
     */
    private boolean report(String inMonitorUrl, String inUA) {
        int maxRetryTimes = 3;

            for (int k = 0; k < maxRetryTimes; k++) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    OkHttpClient.Builder builder = client.newBuilder();
                    client = builder.connectTimeout(8000L, TimeUnit.MILLISECONDS).readTimeout(8000L, TimeUnit.MILLISECONDS).build();
                    Request request = new Request.Builder().url(inMonitorUrl).headers(new Headers.Builder().add("User-Agent", inUA).build()).get().build();
                    Call call = client.newCall(request);
                    Response response = call.execute();
                    try {
                        if (response.isSuccessful()) {
                            return true;
                        }
                    } finally {
                        // Closing on both branches releases the connection before the next
                        // attempt.
                        response.close();
                    }
                } catch (Exception e) {
                    XPandLog.e(e);
                    XPandLog.d("Failed to report exposure times", k, inMonitorUrl);
                }
            }
        return false;
    }
}

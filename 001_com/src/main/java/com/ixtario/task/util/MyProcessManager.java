/*
 * Decides whether a given app is in the foreground, with a method chosen by Android version. Below
 * API 24, isTopApp resolves the package's uid and inspects the top running task and the running
 * services. From API 24, it asks UsageStatsManager which package leads a recent time window. That
 * path needs the usage-stats app-op, which missCheckTopPermission tests and openCheckTopSettings
 * lets the user grant.
 */
package com.ixtario.task.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import java.util.Collections;
import java.util.List;

public class MyProcessManager {

    /**
     * 判断是否有监测栈顶任务权限
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean missCheckTopPermission(Context context) {
        // Returns true when permission is missing: when the usage-stats app-op for this app is
        // anything other than MODE_ALLOWED, or when its own package cannot be looked up.
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            return mode != AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * 打开权限请求界面
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void openCheckTopSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // NEW_TASK lets the settings screen start from a non-Activity context, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取栈顶任务包名 only for Api 21 or newer than 21
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static String getTopPackage(Context context, long checkDuration) {
        String topPackageName = "";
        long endTime = System.currentTimeMillis();
        // Looks back checkDuration milliseconds; for example, 5000 queries usage from five seconds
        // ago until now.
        long beginTime = endTime - checkDuration;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
            // No entries in the window give an empty string, which cannot equal a real package
            // name in isTopApp.
            if (stats == null || stats.size() == 0) {
                return "";
            }
            // The list is ordered with RecentUseComparator, and the first entry's package is taken
            // as the top one.
            Collections.sort(stats, new RecentUseComparator());
            topPackageName = stats.get(0).getPackageName();
        }
        return topPackageName;
    }

    /**
     * Looks only at the single top task. Returns 0 when its base activity belongs to packageName,
     * 2 when it belongs to the calling app itself, and 1 otherwise or when no task is reported.
     */
    public static int isAppRunning(Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            for (ActivityManager.RunningTaskInfo taskInfo : tasksInfo) {
                if (taskInfo.baseActivity.getPackageName().equals(packageName)) {
                    return 0;
                }
            }
            for (ActivityManager.RunningTaskInfo taskInfo : tasksInfo) {
                if (taskInfo.baseActivity.getPackageName().equals(context.getPackageName())) {
                    return 2;
                }
            }
            return 1;
        } else {
            return 1;
        }
    }

    /**
     * Returns the installed package's uid, or -1 when the package is missing or the lookup throws.
     */
    public static int getPackageUid(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                return -1;
            }
            return applicationInfo.uid;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isProcessRunning(Context context, int uid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the result is true when any of them
        // runs under the given uid.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfos.size() > 0) {
            for (ActivityManager.RunningServiceInfo appProcess : runningServiceInfos) {
                if (uid == appProcess.uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断包名是否为栈顶
     */
    public static boolean isTopApp(Context context, String topPakName, long checkDuration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int uid = getPackageUid(context, topPakName);
            // A uid of -1 from getPackageUid, or any other non-positive uid, counts as not on top.
            if (uid <= 0) {
                return false;
            }
            int running = isAppRunning(context, topPakName);
            // The target counts as on top if it owns the top task, or if this app owns the top
            // task while the target has a running service.
            if (running == 0 || (running == 2 && isProcessRunning(context, uid))) {
                return true;
            }
            return false;
        } else {
            // From API 24 only the usage-stats answer is used, so the result depends on usage
            // access being granted.
            return getTopPackage(context, checkDuration).equals(topPakName);
        }
    }
}

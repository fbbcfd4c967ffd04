/*
 * Holds process-wide configuration in static fields: the application context, app key and id,
 * debug and test-server flags, server time, and a table of resource ids. init stores the context,
 * then runs setResPackageName to resolve view, drawable, layout and bool ids by name from the host
 * package. It then stores the app id and calls PluginMidWare.checkUpdate. Each name lookup reads
 * appContext and resPkgName, so the context has to be set before the package name, and init does
 * it in that order. loginByToken saves a token and id in shared preferences, and hasLoginHistory
 * reads them back to decide whether a login has happened.
 */
package com.ixtario.task.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.AnyRes;
import android.support.annotation.BoolRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.ixtario.task.util.ApiBuilder;
import com.ixtario.task.util.SpUtil;
import com.ixtario.task.util.Util;
import com.ixtario.task.util.XPandLog;
import com.ixtario.ul.LogInterface;
import com.ixtario.ul.PluginMidWare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All members are static, so every caller in the process reads and writes one shared copy of this
 * state.
 */
public final class XPandTaskAgent {

    /**
     * Empty until setAppKey is called; init does not supply a new key.
     */
    @NonNull
    private static String appKey = "";
    /**
     * Zero until init or setAppId stores the host's id.
     */
    @NonNull
    private static Long appId = 0L;
    /**
     * Null until init or setAppContext runs, despite the annotation. getIdByName and the other
     * lookups dereference it and throw NullPointerException before then, while hasLoginHistory
     * checks it for null first.
     */
    @NonNull
    public static Context appContext;
    /**
     * Package the name lookups search, set through setResPackageName; init passes the
     * application's own package name.
     */
    @NonNull
    public static String resPkgName;
    private static boolean debug = false;

    /**
     * These cached ids stay 0 until setResPackageName resolves them. A lookup that finds nothing
     * also stores 0, so 0 means unresolved in both cases.
     */
    private static int isTablet = 0;
    private static int xpand_task_icon = 0;
    private static int xpand_task_title = 0;
    private static int xpand_task_tip = 0;
    private static int xpand_task_action = 0;
    private static int xpand_task_award = 0;
    private static int xpand_task_content = 0;
    private static int xpand_load_more_status = 0;
    private static int xpand_load_more_loading = 0;
    private static int xpand_task_refresh = 0;
    private static int xpand_tasks = 0;
    private static int xpand_line_divider = 0;
    private static int xpand_ic_pocket = 0;
    private static int xpand_task_tip_bg = 0;
    private static int xpand_task_done_tip_bg = 0;
    private static int xpand_item_footer = 0;
    private static int xpand_item_normal_task = 0;
    private static int xpand_item_normal_task_no_des = 0;
    private static int xpand_toast = 0;
    private static int xpand_fg_tasks = 0;
    private static int xpand_fg_tasks_with_limit = 0;

    public static boolean filterNotInstalled = true;
    public static Long serverTime = 0L;//服务器时间
    public static Long lastGetTime = 0L;//上一次的请求时间

    public static boolean isFilterNotInstalled() {
        return filterNotInstalled;
    }

    public static void setFilterNotInstalled(boolean filterNotInstalled) {
        XPandTaskAgent.filterNotInstalled = filterNotInstalled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        XPandTaskAgent.debug = debug;
    }

    @NonNull
    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(@NonNull String appKey) {
        XPandTaskAgent.appKey = appKey;
    }

    @NonNull
    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(@NonNull Context appContext) {
        XPandTaskAgent.appContext = appContext;
    }

    @NonNull
    public static String getResPkgName() {
        return resPkgName;
    }

    public static void setResPkgName(@NonNull String resPkgName) {
        XPandTaskAgent.resPkgName = resPkgName;
    }

    /**
     * Only changed through setUseTestServer; the static useTestServer method at the end of the
     * class does not touch it.
     */
    private static boolean useTestServer = false;

    public static boolean isUseTestServer() {
        return useTestServer;
    }

    public static void setUseTestServer(boolean useTestServer) {
        XPandTaskAgent.useTestServer = useTestServer;
    }

    public static int getXpand_task_icon() {
        return xpand_task_icon;
    }

    public static void setXpand_task_icon(int resId) {
        xpand_task_icon = resId;
    }

    public static int getXpand_task_title() {
        return xpand_task_title;
    }

    public static void setXpand_task_title(int resId) {

        XPandTaskAgent.xpand_task_title = resId;
    }

    public static int getXpand_task_tip() {
        return xpand_task_tip;
    }

    public static void setXpand_task_tip(int resId) {
        XPandTaskAgent.xpand_task_tip = resId;
    }

    public static int getXpand_task_action() {
        return xpand_task_action;
    }

    public static void setXpand_task_action(int resId) {
        XPandTaskAgent.xpand_task_action = resId;
    }

    @NonNull
    public static Long getAppId() {
        return appId;
    }

    public static void setAppId(@NonNull Long appId) {
        XPandTaskAgent.appId = appId;
    }

    private static String fileProviderAuth;

    public static int getXpand_task_award() {
        return xpand_task_award;
    }

    public static void setXpand_task_award(int xpand_task_award) {
        XPandTaskAgent.xpand_task_award = xpand_task_award;
    }

    public static int getXpand_task_content() {
        return xpand_task_content;
    }

    public static void setXpand_task_content(int xpand_task_content) {
        XPandTaskAgent.xpand_task_content = xpand_task_content;
    }

    /**
     * The order is fixed: the context comes first because setResPackageName resolves ids through
     * it, then the package name and id table, then the app id, and last the update check with the
     * stored context. Taking an Application keeps a context that lives as long as the process.
     */
    public static void init(@NonNull Application context, long appId) {
        setAppContext(context);
        setAppKey(appKey);
        setResPackageName(context.getPackageName());
        setAppId(appId);
        PluginMidWare.checkUpdate(getAppContext(), false);
    }

    public static void config(boolean debug) {
        setDebug(debug);
    }

    /**
     * Replaces the sink XPandLog writes to, which includes the missing-resource errors the lookup
     * methods report.
     */
    public static void setLog(LogInterface log) {
        XPandLog.setLogInterface(log);
    }

    /**
     * Writes to the private preferences file named XPAND_TASK, the same string as
     * XpandConstants.XPAND_TASK. apply updates the in-memory values at once and writes to disk in
     * the background. Requires appContext, so it fails with NullPointerException before init.
     */
    public static void loginByToken(String token, long iid) {
        SharedPreferences preferences = getAppContext().getSharedPreferences("XPAND_TASK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(XpandConstants.SP_USER_TOKEN, token);
        editor.putLong(XpandConstants.SP_USER_SDK_USR_IID, iid);
        editor.apply();
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of type id matches in resPkgName. The
     * error is then only logged, not thrown, so callers receive 0 and must cope with it. For
     * example, "xpand_task_icon" looked up in package com.example.app gives that package's id
     * value.
     */
    @IdRes
    public static int getIdByName(@NonNull String name) {
        int res = appContext.getResources().getIdentifier(name, "id", getResPkgName());
        if (res == 0)
            XPandLog.e(new IllegalStateException("You should copy the `ids.xml` to your project!"));
        return res;
    }

    /**
     * Same pattern as getIdByName with resource type layout: 0 plus a logged error when the name
     * is missing.
     */
    @LayoutRes
    public static int getLayoutByName(@NonNull String name) {
        int res = appContext.getResources().getIdentifier(name, "layout", getResPkgName());
        if (res == 0)
            XPandLog.e(new IllegalStateException("You should copy the `ids.xml` to your project!"));
        return res;
    }

    /**
     * Returns the resource id of the named bool, or 0 with a logged error; it does not return the
     * boolean value the resource holds.
     */
    @AnyRes @BoolRes
    public static int getBoolByName(@NonNull String name) {
        int res = appContext.getResources().getIdentifier(name, "bool", getResPkgName());
        if (res == 0)
            XPandLog.e(new IllegalStateException("You should copy the `ids.xml` to your project!"));
        return res;
    }

    /**
     * Same pattern with resource type drawable.
     */
    @AnyRes @DrawableRes
    public static int getDrawableByName(@NonNull String name) {
        int res = appContext.getResources().getIdentifier(name, "drawable", getResPkgName());
        if (res == 0)
            XPandLog.e(new IllegalStateException("You should copy the `ids.xml` to your project!"));
        return res;
    }

    public static int getXpand_load_more_status() {
        return xpand_load_more_status;
    }

    public static void setXpand_load_more_status(int xpand_load_more_status) {
        XPandTaskAgent.xpand_load_more_status = xpand_load_more_status;
    }

    public static int getXpand_load_more_loading() {
        return xpand_load_more_loading;
    }

    public static void setXpand_load_more_loading(int xpand_load_more_loading) {
        XPandTaskAgent.xpand_load_more_loading = xpand_load_more_loading;
    }

    public static int getXpand_task_refresh() {
        return xpand_task_refresh;
    }

    public static void setXpand_task_refresh(int xpand_task_refresh) {
        XPandTaskAgent.xpand_task_refresh = xpand_task_refresh;
    }

    public static int getIsTablet() {
        return isTablet;
    }

    public static void setIsTablet(int isTablet) {
        XPandTaskAgent.isTablet = isTablet;
    }

    public static int getXpand_tasks() {
        return xpand_tasks;
    }

    public static void setXpand_tasks(int xpand_tasks) {
        XPandTaskAgent.xpand_tasks = xpand_tasks;
    }

    public static int getXpand_line_divider() {
        return xpand_line_divider;
    }

    public static void setXpand_line_divider(int xpand_line_divider) {
        XPandTaskAgent.xpand_line_divider = xpand_line_divider;
    }

    public static int getXpand_ic_pocket() {
        return xpand_ic_pocket;
    }

    public static void setXpand_ic_pocket(int xpand_ic_pocket) {
        XPandTaskAgent.xpand_ic_pocket = xpand_ic_pocket;
    }

    public static int getXpand_fg_tasks() {
        return xpand_fg_tasks;
    }

    public static void setXpand_fg_tasks(int xpand_fg_tasks) {
        XPandTaskAgent.xpand_fg_tasks = xpand_fg_tasks;
    }

    public static int getXpand_fg_tasks_with_limit() {
        return xpand_fg_tasks_with_limit;
    }

    public static void setXpand_fg_tasks_with_limit(int xpand_fg_tasks_with_limit) {
        XPandTaskAgent.xpand_fg_tasks_with_limit = xpand_fg_tasks_with_limit;
    }

    public static int getXpand_task_tip_bg() {
        return xpand_task_tip_bg;
    }

    public static void setXpand_task_tip_bg(int xpand_task_tip_bg) {
        XPandTaskAgent.xpand_task_tip_bg = xpand_task_tip_bg;
    }

    public static int getXpand_toast() {
        return xpand_toast;
    }

    public static void setXpand_toast(int xpand_toast) {
        XPandTaskAgent.xpand_toast = xpand_toast;
    }

    public static int getXpand_task_done_tip_bg() {
        return xpand_task_done_tip_bg;
    }

    public static void setXpand_task_done_tip_bg(int xpand_task_done_tip_bg) {
        XPandTaskAgent.xpand_task_done_tip_bg = xpand_task_done_tip_bg;
    }

    public static int getXpand_item_footer() {
        return xpand_item_footer;
    }

    public static void setXpand_item_footer(int xpand_item_footer) {
        XPandTaskAgent.xpand_item_footer = xpand_item_footer;
    }

    public static int getXpand_item_normal_task() {
        return xpand_item_normal_task;
    }

    public static void setXpand_item_normal_task(int xpand_item_normal_task) {
        XPandTaskAgent.xpand_item_normal_task = xpand_item_normal_task;
    }

    public static int getXpand_item_normal_task_no_des() {
        return xpand_item_normal_task_no_des;
    }

    public static void setXpand_item_normal_task_no_des(int xpand_item_normal_task_no_des) {
        XPandTaskAgent.xpand_item_normal_task_no_des = xpand_item_normal_task_no_des;
    }

    /**
     * The package is stored before any lookup because every lookup reads getResPkgName. Each call
     * overwrites all cached ids: views through getIdByName, the divider, pocket icon and tip
     * backgrounds through getDrawableByName, the item, toast and fragment layouts through
     * getLayoutByName, and isTablet through getBoolByName. Each missing name leaves 0 and logs its
     * own error.
     */
    public static void setResPackageName(@NonNull String packName) {
        setResPkgName(packName);
        setXpand_task_icon(getIdByName("xpand_task_icon"));
        setXpand_task_title(getIdByName("xpand_task_title"));
        setXpand_task_tip(getIdByName("xpand_task_tip"));
        setXpand_task_action(getIdByName("xpand_task_action"));
        setXpand_task_award(getIdByName("xpand_task_award"));
        setXpand_task_content(getIdByName("xpand_task_content"));
        setXpand_load_more_status(getIdByName("xpand_load_more_status"));
        setXpand_load_more_loading(getIdByName("xpand_load_more_loading"));
        setXpand_task_refresh(getIdByName("xpand_task_refresh"));
        setXpand_tasks(getIdByName("xpand_tasks"));
        setXpand_line_divider(getDrawableByName("xpand_line_divider"));
        setXpand_ic_pocket(getDrawableByName("xpand_ic_pocket"));
        setXpand_task_tip_bg(getDrawableByName("xpand_task_tip_bg"));
        setXpand_task_done_tip_bg(getDrawableByName("xpand_task_done_tip_bg"));

        setXpand_item_footer(getLayoutByName("xpand_item_footer"));
        setXpand_item_normal_task(getLayoutByName("xpand_item_normal_task"));
        setXpand_item_normal_task_no_des(getLayoutByName("xpand_item_normal_task_no_des"));
        setXpand_toast(getLayoutByName("xpand_toast"));
        setXpand_fg_tasks(getLayoutByName("xpand_fg_tasks"));
        setXpand_fg_tasks_with_limit(getLayoutByName("xpand_fg_tasks_with_limit"));
        setIsTablet(getBoolByName("isTablet"));
    }

    public static Long getServerTime() {
        return serverTime;
    }

    public static void setServerTime(Long serverTime) {
        XPandTaskAgent.serverTime = serverTime;
    }

    public static Long getLastGetTime() {
        return lastGetTime;
    }

    public static void setLastGetTime(Long lastGetTime) {
        XPandTaskAgent.lastGetTime = lastGetTime;
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it asks only
     * for the missing ones under request code 200 and returns false at once. The user's answer
     * arrives later in the activity's onRequestPermissionsResult, so false means a request is
     * pending, not that it was denied. Example: if only the two location permissions are missing,
     * the dialog shows just those two and false is returned.
     */
    public static Boolean requestPermissions(Activity activity) {
        String[] permissionStr = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,};
        List<String> permissionList = new ArrayList<>();
        Collections.addAll(permissionList, permissionStr);
        // READ_EXTERNAL_STORAGE is added only from API 16, the level that introduced it.
        if (Build.VERSION.SDK_INT >= 16) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        List<String> needPerList = new ArrayList<>();
        for (String permission : permissionList) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needPerList.add(permission);
            }
        }
        // Matches the requestCode the activity receives back in onRequestPermissionsResult.
        int permissionCode = 200;
        if (needPerList.size() > 0) {
            ActivityCompat.requestPermissions(activity, needPerList.toArray(new String[needPerList.size()]), permissionCode);
            return false;
        }
        return true;
    }

    /**
     * Built from the resource package on every call, so the value passed to setFileProviderAuth
     * has no effect here. For example, package "com.example.app" gives
     * "com.ixtario.com.example.app.fileprovider". It has to match the provider authority declared
     * in the manifest.
     */
    public static String getFileProviderAuth() {
        return "com.ixtario." + getResPkgName() + ".fileprovider";
    }

    public static void setFileProviderAuth(String fileProviderAuth) {
        XPandTaskAgent.fileProviderAuth = fileProviderAuth;
    }

    /**
     * Returns false before init instead of throwing. After init it returns true only when
     * Util.isEmpty rejects the stored token and the stored id is non-zero; the defaults passed
     * here are what the read yields when nothing was saved. Example: any token saved together with
     * id 0 gives false.
     */
    public static boolean hasLoginHistory() {
        if (appContext == null) return false;
        String token = SpUtil.instance(XpandConstants.XPAND_TASK).getData(getAppContext(), XpandConstants.SP_USER_TOKEN, "");
        Long iid = SpUtil.instance(XpandConstants.XPAND_TASK).getData(getAppContext(), XpandConstants.SP_USER_SDK_USR_IID, 0L);
        return !Util.isEmpty(token) && iid != 0;
    }

    /**
     * Delegates to ApiBuilder.useTest and leaves the useTestServer flag unchanged, so
     * isUseTestServer keeps reporting its previous value.
     */
    public static void useTestServer() {
        ApiBuilder.useTest();
    }
}

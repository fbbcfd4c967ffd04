/*
 * Holds process-wide static state for the ad code: the application context, the app key, the
 * resource package name, the debug and test-server flags, and view and layout resource ids looked
 * up by name. init(Application) reads the key from manifest meta-data and hands it to
 * init(Application, String). That method stores the context and key, then calls setResPackageName
 * to resolve every id against the app's own package, and then starts PluginMidWare.checkUpdate.
 * The context must be stored before ids are resolved, because getIdByName reads appContext.
 * requestPermissions checks a fixed list of runtime permissions and asks only for the ones not yet
 * granted.
 */
package com.ixtario.ad.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.ixtario.ad.util.Util;
import com.ixtario.ad.util.XPandLog;
import com.ixtario.ul.PluginMidWare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class XPandAdAgent {
    private static Context appContext;
    private static String appKey;
    private static String resPkgName;

    /**
     * Primitive flags that default to false; the Boolean setters below unbox their argument, so
     * passing null throws a NullPointerException.
     */
    private static boolean debug;
    private static boolean useTestServer;

    /**
     * Each resource id is null until setResPackageName runs, and 0 when the name was not found in
     * the resource package.
     */
    public static Integer mcsImage;//resource id
    public static Integer mcsIcon;
    public static Integer mcsImage1;
    public static Integer mcsImage2;
    public static Integer mcsImage3;
    public static Integer tcsTitle;
    public static Integer tcsSubtitle;
    public static Integer tcsDescription;
    public static Integer tcsAppName;
    public static Integer tcsPackageName;
    public static Integer skipDelayProgress;
    public static Integer skipText;
    public static Integer skip;
    public static Integer closeBtn;
    public static Integer adFlag;
    public static Integer actWebLayout;

    private static String fileProviderAuth;

    /**
     * Both times start at 0 and change only through their setters.
     */
    public static Long serverTime = 0L;
    public static Long lastGetTime = 0L;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        XPandAdAgent.appContext = appContext;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        XPandAdAgent.appKey = appKey;
    }

    public static String getResPkgName() {
        return resPkgName;
    }

    /**
     * Stores the name only and does not re-resolve the ids; setResPackageName is the variant that
     * refreshes them.
     */
    public static void setResPkgName(String resPkgName) {
        XPandAdAgent.resPkgName = resPkgName;
    }

    public static Boolean getDebug() {
        return debug;
    }

    public static void setDebug(Boolean debug) {
        XPandAdAgent.debug = debug;
    }

    public static Boolean getUseTestServer() {
        return useTestServer;
    }

    public static void setUseTestServer(Boolean useTestServer) {
        XPandAdAgent.useTestServer = useTestServer;
    }

    public static Integer getMcsImage() {
        return mcsImage;
    }

    public static void setMcsImage(Integer mcsImage) {
        XPandAdAgent.mcsImage = mcsImage;
    }

    public static Integer getMcsIcon() {
        return mcsIcon;
    }

    public static void setMcsIcon(Integer mcsIcon) {
        XPandAdAgent.mcsIcon = mcsIcon;
    }

    public static Integer getMcsImage1() {
        return mcsImage1;
    }

    public static void setMcsImage1(Integer mcsImage1) {
        XPandAdAgent.mcsImage1 = mcsImage1;
    }

    public static Integer getMcsImage2() {
        return mcsImage2;
    }

    public static void setMcsImage2(Integer mcsImage2) {
        XPandAdAgent.mcsImage2 = mcsImage2;
    }

    public static Integer getMcsImage3() {
        return mcsImage3;
    }

    public static void setMcsImage3(Integer mcsImage3) {
        XPandAdAgent.mcsImage3 = mcsImage3;
    }

    public static Integer getTcsTitle() {
        return tcsTitle;
    }

    public static void setTcsTitle(Integer tcsTitle) {
        XPandAdAgent.tcsTitle = tcsTitle;
    }

    public static Integer getTcsSubtitle() {
        return tcsSubtitle;
    }

    public static void setTcsSubtitle(Integer tcsSubtitle) {
        XPandAdAgent.tcsSubtitle = tcsSubtitle;
    }

    public static Integer getTcsDescription() {
        return tcsDescription;
    }

    public static void setTcsDescription(Integer tcsDescription) {
        XPandAdAgent.tcsDescription = tcsDescription;
    }

    public static Integer getTcsAppName() {
        return tcsAppName;
    }

    public static void setTcsAppName(Integer tcsAppName) {
        XPandAdAgent.tcsAppName = tcsAppName;
    }

    public static Integer getTcsPackageName() {
        return tcsPackageName;
    }

    public static void setTcsPackageName(Integer tcsPackageName) {
        XPandAdAgent.tcsPackageName = tcsPackageName;
    }

    public static Integer getSkipDelayProgress() {
        return skipDelayProgress;
    }

    public static void setSkipDelayProgress(Integer skipDelayProgress) {
        XPandAdAgent.skipDelayProgress = skipDelayProgress;
    }

    public static String getFileProviderAuth() {
        // Built from resPkgName on every call, so it follows the package set by init; e.g.
        // "com.example.app" gives "com.ixtario.com.example.app.fileprovider", and a null package
        // name gives "com.ixtario.null.fileprovider" through string concatenation.
        return "com.ixtario." + XPandAdAgent.getResPkgName() + ".fileprovider";
    }

    public static Integer getSkipText() {
        return skipText;
    }

    public static void setSkipText(Integer skipText) {
        XPandAdAgent.skipText = skipText;
    }

    public static Integer getSkip() {
        return skip;
    }

    public static void setSkip(Integer skip) {
        XPandAdAgent.skip = skip;
    }

    public static Integer getCloseBtn() {
        return closeBtn;
    }

    public static void setCloseBtn(Integer closeBtn) {
        XPandAdAgent.closeBtn = closeBtn;
    }

    public static Integer getAdFlag() {
        return adFlag;
    }

    public static void setAdFlag(Integer adFlag) {
        XPandAdAgent.adFlag = adFlag;
    }

    public static Integer getActWebLayout() {
        return actWebLayout;
    }

    public static void setActWebLayout(Integer actWebLayout) {
        XPandAdAgent.actWebLayout = actWebLayout;
    }

    public static Long getServerTime() {
        return serverTime;
    }

    public static void setServerTime(Long serverTime) {
        XPandAdAgent.serverTime = serverTime;
    }

    public static Long getLastGetTime() {
        return lastGetTime;
    }

    public static void setLastGetTime(Long lastGetTime) {
        XPandAdAgent.lastGetTime = lastGetTime;
    }

    /**
     * 初始化，可以使用清单中的key来初始化
     */
    public static void init(Application appContext) {
        // Reads the key from the manifest meta-data; a missing entry yields null and ends in the
        // exception below instead of initializing with no key.
        String adKey = new Util().getMetaData(appContext, "XPAND_APP_KEY");
        if (adKey != null) {
            XPandAdAgent.init(appContext, adKey);
        } else {
            throw new IllegalStateException("You must set the XPAND_APP_KEY");
        }
    }

    /**
     * 初始化，需要传入key
     */
    public static void init(Application appContext, String adKey) {
        // Order matters: the context is stored before setResPackageName, whose id lookups
        // dereference appContext.
        XPandAdAgent.setAppContext(appContext);
        XPandAdAgent.setAppKey(adKey);
        // The app's own package is used, so the ids must be declared in the host app's resources.
        XPandAdAgent.setResPackageName(appContext.getPackageName());

        PluginMidWare.checkUpdate(XPandAdAgent.appContext, false);
    }

    /**
     * 设置其他参数
     *
     * @param debug         是否是debug模式
     * @param useTestServer 是否使用广告平台的测试服务器
     */
    public static void config(Boolean debug, Boolean useTestServer) {
        XPandAdAgent.setDebug(debug);
        XPandAdAgent.setUseTestServer(useTestServer);
    }

    /**
     * 根据名称获取id
     */
    public static int getIdByName(String name) {
        // getIdentifier returns 0 when no resource of type "id" with that name exists in
        // resPkgName; the error is logged and 0 is returned, so callers must treat 0 as missing.
        // Needs appContext and resPkgName to be set first.
        int id = appContext.getResources().getIdentifier(name, "id", resPkgName);
        if (id == 0) {
            XPandLog.e(new IllegalStateException("You should copy the `ids.xml` to your project!"));
            return 0;
        }
        return id;
    }


    /**
     * 根据资源包名初始化各个id
     */
    public static void setResPackageName(String resPkgName) {
        // The name is stored before the lookups because getIdByName resolves against this field.
        XPandAdAgent.resPkgName = resPkgName;
        XPandAdAgent.mcsImage = XPandAdAgent.getIdByName("xpand_mcs_image");
        XPandAdAgent.mcsIcon = XPandAdAgent.getIdByName("xpand_mcs_icon");
        XPandAdAgent.mcsImage1 = XPandAdAgent.getIdByName("xpand_mcs_image1");
        XPandAdAgent.mcsImage2 = XPandAdAgent.getIdByName("xpand_mcs_image2");
        XPandAdAgent.mcsImage3 = XPandAdAgent.getIdByName("xpand_mcs_image3");
        XPandAdAgent.tcsTitle = XPandAdAgent.getIdByName("xpand_tcs_title");
        XPandAdAgent.tcsSubtitle = XPandAdAgent.getIdByName("xpand_tcs_subtitle");
        XPandAdAgent.tcsDescription = XPandAdAgent.getIdByName("xpand_tcs_description");
        XPandAdAgent.tcsAppName = XPandAdAgent.getIdByName("xpand_tcs_appname");
        XPandAdAgent.tcsPackageName = XPandAdAgent.getIdByName("xpand_tcs_packagename");
        XPandAdAgent.skipDelayProgress = XPandAdAgent.getIdByName("xpand_ad_skip_delay_progress");
        XPandAdAgent.skipText = XPandAdAgent.getIdByName("xpand_ad_skip_text");
        XPandAdAgent.skip = XPandAdAgent.getIdByName("xpand_ad_skip");
        XPandAdAgent.closeBtn = XPandAdAgent.getIdByName("xpand_ad_close_btn");
        XPandAdAgent.adFlag = XPandAdAgent.getIdByName("xpand_ad_flag");
        // The layout is looked up with type "layout" directly rather than through getIdByName, so
        // a missing layout logs nothing and leaves 0; WebActivity checks for that 0 itself.
        XPandAdAgent.actWebLayout = XPandAdAgent.appContext.getResources().getIdentifier("xpand_act_web", "layout", resPkgName);
    }

    /**
     * Returns true only when every permission in the list is already granted; otherwise it starts
     * the system request for the missing ones and returns false. The outcome then arrives
     * asynchronously in the activity's permission callback with request code 200.
     */
    public static Boolean requestPermissions(Activity activity) {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        List<String> list = new ArrayList<>();
        Collections.addAll(list, permissions);
        // READ_EXTERNAL_STORAGE is added only on API 16 and above, where that constant exists.
        if (Build.VERSION.SDK_INT >= 16) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Iterator<String> it = list.iterator();
        List<String> invalidPermission = new ArrayList<>();
        while (it.hasNext()) {
            String permission = it.next();
            int hasPermission = ActivityCompat.checkSelfPermission(activity, permission);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                invalidPermission.add(permission);
            }
        }
        // Example: if only the two location permissions are denied, a two-element array is
        // requested and the method returns false.
        int permissionLen = invalidPermission.size();
        if (permissionLen > 0) {
            ActivityCompat.requestPermissions(activity, invalidPermission.toArray(new String[permissionLen]), 200);
        } else {
            return true;
        }
        return false;
    }
}

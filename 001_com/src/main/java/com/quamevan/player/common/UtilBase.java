/*
 * Static helpers built around the application context from BaseApplication: build flags from
 * BuildConfig, package version, device details for reports, storage paths, Retrofit services, and
 * screen classes with helpers to start them. Helpers that take no context read it through
 * getAppContext, so they need that field set first. Screens are opened with the
 * get...ActivityClass lookups and startActivity, which skips a null class, so a screen found by
 * name through reflection can be absent without failing. startActivityWithStickyEvent hands data
 * to a screen over EventBus before starting it.
 */
package com.quamevan.player.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.quamevan.player.BaseApplication;
import com.quamevan.player.BuildConfig;
import com.quamevan.player.activity.AboutActivity;
import com.quamevan.player.activity.AuditActivity;
import com.quamevan.player.activity.DisclaimerActivity;
import com.quamevan.player.activity.ChannelDetailActivity;
import com.quamevan.player.activity.FilterActivity;
import com.quamevan.player.activity.DownloadHistoryActivity;
import com.quamevan.player.activity.DownloadedFilmSeriesActivity;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.activity.SearchByKeywordsActivity;
import com.quamevan.player.activity.MyFavoriteActivity;
import com.quamevan.player.activity.PlayHistoryActivity;
import com.quamevan.player.activity.PurePlayerActivity;
import com.quamevan.player.activity.SettingsActivity;
import com.quamevan.player.activity.VideoCacheActivity;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.activity.WebActivity;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.api.retrofit.RetrofitService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's common helpers: its context, version and flavour, the screens it opens, and the
 * services it talks to.
 */
public class UtilBase {

    /** The store channels whose builds go through the store's review: they ask before playing. */
    private static final String[] AUDIT_FLAVORS = {"mobile_leidian"};

    /**
     * Opens the detail of a channel, on the category that was picked.
     */
    public interface ShowChannelDetailInteractive {
        /**
         * The implementation below passes channelId before categoryId to
         * ChannelDetailActivity.show, so keep track of which Long is which.
         */
        void doSomething(Long categoryId, Long channelId);
    }

    public static Context getAppContext() {
        return BaseApplication.appContext;
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isTVPackage() {
        // Flavours are matched by prefix, so every flavour starting with "tv" counts, and a
        // flavour can match only one of the tv, hd and so prefixes.
        return BuildConfig.FLAVOR.startsWith("tv");
    }

    public static boolean isHDPackage() {
        return BuildConfig.FLAVOR.startsWith("hd");
    }

    public static boolean isSoPackage() {
        return BuildConfig.FLAVOR.startsWith("so");
    }

    /**
     * An exact match against AUDIT_FLAVORS, unlike the prefix checks above; to add a channel, add
     * its full flavour name to that array.
     */
    public static boolean isAuditVersion() {
        for (String flavor : AUDIT_FLAVORS) {
            if (flavor.equals(BuildConfig.FLAVOR)) {
                return true;
            }
        }
        return false;
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Looks up this app's own package. The checked NameNotFoundException becomes null,
            // which both version getters turn into their fallback.
            return getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * "UNKNOWN" when the package can't be read.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "UNKNOWN" : info.versionName;
    }

    /**
     * Null when the package can't be read.
     */
    public static Integer getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionCode;
    }

    /**
     * Reads a Boolean flag from a map that may be null or lack the key; a key mapped to null also
     * gives defValue.
     */
    public static boolean getValue(Map<String, Boolean> map, String key, boolean defValue) {
        if (map == null) {
            return defValue;
        }
        Boolean value = map.get(key);
        return value == null ? defValue : value;
    }

    /**
     * The device id, or null without the phone permission.
     */
    @SuppressWarnings("deprecation")
    public static String getImei() {
        Context context = getAppContext();
        // The permission is checked at run time before the id is asked for; any exception from the
        // telephony service also gives null.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The fields every report carries about the device.
     */
    public static Map<String, Object> getDeviceInfo(Context context) {
        // Builds a new map on each call. Missing ids are stored as empty strings, so the six keys
        // are always present. os_ver is the SDK integer, such as 28, and channel is the build
        // flavour.
        Map<String, Object> info = new HashMap<>();
        String imei = getImei();
        info.put("imei", imei == null ? "" : imei);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.put("android_id", androidId == null ? "" : androidId);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_ver", Build.VERSION.SDK_INT);
        info.put("channel", BuildConfig.FLAVOR);
        return info;
    }

    /**
     * Total memory in bytes, or -1 when unknown.
     */
    public static Long getTotalMem() {
        // Without the service the result is -1; otherwise it is the total from a freshly filled
        // MemoryInfo.
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1L;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * The share of the full image that Glide shows first as a thumbnail.
     */
    public static float getThumbnailRate() {
        // At 0.1, an image 1000 pixels wide first loads as a thumbnail about 100 pixels wide.
        return 0.1f;
    }

    /**
     * The app's files directory, ending with a separator.
     */
    public static String getFilesDir() {
        // The trailing separator lets callers append a file name directly, as getFilesDir() +
        // name.
        return getAppContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Where downloaded ad apps go, or null without external storage.
     */
    public static String getAdDlSdcard() {
        // getExternalFilesDir gives null when shared storage is unavailable. mkdirs creates the
        // "ad" directory if needed and does nothing when it already exists.
        File dir = getAppContext().getExternalFilesDir("ad");
        if (dir == null) {
            return null;
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void installApkByIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK path becomes a file Uri. NEW_TASK is added because the application context is
        // not an activity.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }

    public static RetrofitService getSService() {
        // Each call asks Retrofit to build a RetrofitService proxy from the instance
        // RetrofitClient returns. getTJService does the same with a second instance, so the one
        // interface is served by two configurations.
        return RetrofitClient.Companion.getSRetInstance().create(RetrofitService.class);
    }

    public static RetrofitService getTJService() {
        return RetrofitClient.Companion.getTJRetInstance().create(RetrofitService.class);
    }

    public static void startActivity(Context context, Class<?> cls) {
        // Starts with no extras, in a new task only when the context is not an activity.
        startActivity(context, cls, null, false);
    }

    /**
     * A context that is no activity always starts a new task. A null class (a screen not in this
     * build) opens nothing.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle, boolean newTask) {
        if (cls == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, which is why the context's type is checked.
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Posts the event sticky first, so the screen finds it when it registers.
     */
    public static void startActivityWithStickyEvent(Context context, Object event, Class<?> cls, Bundle bundle, boolean newTask) {
        // The event is posted even if cls turns out null and nothing starts; a sticky event stays
        // until it is removed.
        EventBus.getDefault().postSticky(event);
        startActivity(context, cls, bundle, newTask);
    }

    public static Class<?> getChannelDetailActivityClass() {
        return ChannelDetailActivity.class;
    }

    /**
     * Opens the channel's detail from the app's context, in a new task.
     */
    public static ShowChannelDetailInteractive getShowChannelDetailInteractive() {
        // Runs on the application context, not on the caller's activity, so a caller's screen
        // plays no part in the start.
        return new ShowChannelDetailInteractive() {
            @Override
            public void doSomething(Long categoryId, Long channelId) {
                ChannelDetailActivity.show(getAppContext(), channelId, categoryId, true);
            }
        };
    }

    public static Class<?> getFilterActivityClass() {
        return FilterActivity.class;
    }

    public static Class<?> getSearchByKeywordsActivityClass() {
        return SearchByKeywordsActivity.class;
    }

    /**
     * Looked up by name while the cast control screen is left out of the build (its ControlFragment
     * needs paly.download_base.DownloadDBManager and PlayHistoryDBManager); null until then.
     */
    public static Class<?> getClinkActivityClass() {
        return classOrNull("com.quamevan.player.activity.CLinkControlActivity");
    }

    private static Class<?> classOrNull(String name) {
        try {
            // Class.forName loads and initialises the class by its full name; a name not found in
            // the app gives null instead of an exception.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Class<?> getPlayActivityClass() {
        return VideoPlayActivity.class;
    }

    public static Class<?> getVideoCacheActivityClass() {
        return VideoCacheActivity.class;
    }

    public static Class<?> getHomeActivityClass() {
        return HomeActivity.class;
    }

    public static Class<?> getAboutActivityClass() {
        return AboutActivity.class;
    }

    public static Class<?> getDisclaimerActivityClass() {
        return DisclaimerActivity.class;
    }

    /**
     * Opens the page named by the bundle's "url" extra.
     */
    public static Class<?> getWebActivityClass() {
        return WebActivity.class;
    }

    public static Class<?> getSettingsActivityClass() {
        return SettingsActivity.class;
    }

    public static Class<?> getDownloadHistoryActivityClass() {
        return DownloadHistoryActivity.class;
    }

    public static Class<?> getDownloadFilmSeriesClass() {
        return DownloadedFilmSeriesActivity.class;
    }
    public static Class<?> getMyFavoriteActivityClass() {
        return MyFavoriteActivity.class;
    }

    public static Class<?> getPlayHistoryActivityClass() {
        return PlayHistoryActivity.class;
    }

    public static Class<?> getPurePlayerActivityClass() {
        return PurePlayerActivity.class;
    }

    public static Class<?> getAuditActivityClass() {
        return AuditActivity.class;
    }
}

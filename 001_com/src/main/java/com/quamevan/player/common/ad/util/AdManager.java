/*
 * Keeps ad configuration as JSON files, with the path of each file stored under its key in the
 * "ad_info" SharedPreferences. initAdState downloads per-placement settings chosen by package
 * flavor, writes each AdInfo to disk, and then readAllAdInfo loads them into the static
 * savedAdOpenState that getAdInfo and isEnable read. applyAdOrder ranks the holders registered in
 * the static adMap by a saved order and then fetches a new order for later calls. Helpers also
 * install the ad plugin from a raw resource, store AdInfo as marshalled Parcel bytes, and look up
 * ad ids through a pluggable AdConstants.
 */
package com.quamevan.player.common.ad.util;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.annotation.StringDef;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.quamevan.player.common.CaughtErrReporter;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.AdOrder;
import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.OrderInfo;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.api.retrofit.RetrofitService;
import com.quamevan.player.common.utils.HttpUtilForJava;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"unused", "SameParameterValue"})
public class AdManager {

    // Every save and read here passes this name to SharedPreferencesUtil.instance, so all
    // key-to-path entries share this one store.
    public static final String AD_SP_KEY = "ad_info";

    public SparseArray<AdInfo> requestAddInfo() {
        // Returns a new, empty array on each call; nothing is fetched or read.
        return new SparseArray<>();
    }

    public String getSavedFile(int id) {
        // The path is the app data directory, a separator, then "AD_TYPE" followed by the id; for
        // example, id 3 gives a file named AD_TYPE3 directly in the data directory.
        return ContextCompat.getDataDir(UtilBase.getAppContext()).getAbsolutePath() + File.separator + "AD_TYPE" + id;
    }

    public static String getAdPluginDir(Context context) {
        // The trailing separator lets callers append a file name directly.
        return context.getFilesDir().getAbsolutePath() + File.separator + "ad_plugin" + File.separator;
    }
    public static boolean loadRawAdPlugin(Context context, @RawRes int adPlugin,String adPluginPath, String expireKey) {
        try {
            File file = new File(adPluginPath);
            // The raw resource is copied only when the target is missing or the expiry check flags
            // it, so an existing copy is reused.
            if (!file.exists() || FileFunction.fileIsExpire(adPluginPath,expireKey)) {
                FileUtils.copyRawTo(context,adPlugin ,adPluginPath, false);
            }
        } catch (IOException e) {
            // A failed copy is only logged, and the expiry check below decides the result.
            LogUtil.e(e);
        }

        // Returns true when the plugin is already loaded or loads after install. Returns false,
        // without installing, when the file still counts as expired after the copy attempt.
        if (!FileFunction.fileIsExpire(adPluginPath,expireKey)) {
            if (!AdUtil.Companion.loadAD()) {
                // Install runs only after a first load attempt fails, and the result of the second
                // load attempt is returned.
                AdUtil.Companion.installAD(adPluginPath);
                return AdUtil.Companion.loadAD();
            }
            return true;
        }

        return false;
    }

    // Registered holders keyed by name. As a TreeMap it iterates in ascending key order, which is
    // the ranking applyAdOrder uses when no order is saved.
    public static TreeMap<String, AdContainerHolder> adMap = new TreeMap<>();

    public static final String AD_ORDER = "AdOrder";
    public static final String AD_ORDER_URL = "http://api.player.example/v1/player/adc";
    public static void requestAdOrder () {
        RetrofitService apiService = RetrofitClient.Companion.getApiRetrofit().create(RetrofitService.class);
        // The app version code, the platform string and the package name go to the server as
        // request parameters.
        Call<String> call = apiService.getAdOrder( UtilBase.getVersionCode(),"Android", UtilBase.getPackageName());

        // enqueue returns at once and the callback runs later, so the caller never sees this
        // result directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String result = response.body();
                try {
                    // A null body makes Gson return null, so nothing is saved. Malformed JSON is
                    // reported, and the previously stored order is kept.
                    AdOrder adOrder = new Gson().fromJson(result, AdOrder.class);
                    if (adOrder != null) {
                        saveAdOrder(adOrder, AD_ORDER);
                    }
                }catch (IllegalStateException | JsonParseException ise) {
                    CaughtErrReporter.report("广告显示顺序接口返回结果保存",ise);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            }
        });
    }


    public static void saveAdOrder(AdOrder adOrder, String key) {
        String path = getAdPath(key);
        String json = new Gson().toJson(adOrder);
        try {
            // The file is written before the preference, so after an IOException the preference
            // still holds the earlier path, if one was saved.
            FileUtils.writeStringTo(path, json);
            SharedPreferencesUtil.instance(AD_SP_KEY).saveData(UtilBase.getAppContext(), key, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static AdOrder readAdOrder(String key){
        // The stored value is a path written by saveAdOrder; when that file does not exist, null
        // is returned.
        Object obj = SharedPreferencesUtil.instance(AD_SP_KEY).getData(UtilBase.getAppContext(), key, "");
        if (obj != null) {
            File file = new File(obj.toString());
            if (file.exists()) {
                try {
                    String json = FileUtils.readFile(file.getAbsolutePath());
                    LogUtil.d("json--:" + json);
                    return new Gson().fromJson(json, AdOrder.class);
                } catch (Exception e) {
                    LogUtil.e(e);
                    // After any read or parse failure the file is deleted, so later calls return
                    // null until a new order is saved. The preference entry is left unchanged.
                    LogUtil.d("解析失败后尝试删除文件:",file.delete());
                }
            }
        }

        return null;
    }

    public static void applyAdOrder() {
        // This uses the order saved earlier. The one fetched at the end of this method only takes
        // effect on a later call.
        AdOrder adOrder = readAdOrder(AD_ORDER);
        AdBaseController.Companion.clearReservedAdSetting();
        if (adOrder == null || adOrder.getOrder() == null) {
            // With no saved order, every registered holder is added in adMap key order.
            Collection<AdContainerHolder> values = AdManager.adMap.values();
            for (AdContainerHolder adContainerHolder: values) {
                AdBaseController.Companion.addReservedAdContainerHolder(adContainerHolder);
            }
        } else {
            List<OrderInfo> orders = adOrder.getOrder();
            for (OrderInfo tmp: orders) {
                // Names with no registered holder are skipped, and holders missing from the list
                // are not added. For example, the order [b, x, a] with adMap {a, b} adds b and
                // then a.
                if (AdManager.adMap.containsKey(tmp.getName())) {
                    AdBaseController.Companion.addReservedAdContainerHolder(AdManager.adMap.get(tmp.getName()));
                }
            }
        }

        requestAdOrder();
    }


    public static void saveAdInfo(AdInfo adInfo, String key) {
        // The key becomes part of a file name in getAdPath, so keys with path separators or NUL
        // are rejected before anything is written.
        if (!isPlainFileName(key)) {
            LogUtil.d("AD_LOG", "saveAdInfo skipped key:", key);
            return;
        }
        String path = getAdPath( key);
        String json = new Gson().toJson(adInfo);
        try {
            FileUtils.writeStringTo(path, json);
            SharedPreferencesUtil.instance(AD_SP_KEY).saveData(UtilBase.getAppContext(), key, path);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static AdInfo readAdInfo(String key){
        // Reads the same way as readAdOrder: a missing file gives null, and a file that cannot be
        // parsed is deleted.
        Object obj = SharedPreferencesUtil.instance(AD_SP_KEY).getData(UtilBase.getAppContext(), key, "");
        LogUtil.d("AD_LOG","readAdInfo",obj);
        if (obj != null) {
            File file = new File(obj.toString());
            if (file.exists()) {
                try {
                    String json = FileUtils.readFile(file.getAbsolutePath());
                    LogUtil.d("AD_LOG","readAdInfo json:",json);
                    LogUtil.d("json--:" + json);
                    return new Gson().fromJson(json, AdInfo.class);
                } catch (Exception e) {
                    LogUtil.e(e);
                    LogUtil.d("解析失败后尝试删除文件:",file.delete());
                }
            }
        }

        return null;
    }

    // Accepts only non-null, non-empty keys that contain no '/', no '\\', no platform separator
    // and no NUL. For example, "ad_play_open" passes and "../x" fails on its slash.
    private static boolean isPlainFileName(String key) {
        return key != null
                && !key.isEmpty()
                && key.indexOf('/') < 0
                && key.indexOf('\\') < 0
                && key.indexOf(File.separatorChar) < 0
                && key.indexOf('\0') < 0;
    }

    public static String getAdPath(String key){
        // Makes sure the directory exists before callers write into it. The mkdirs result is
        // ignored, and it is false when the directory already exists.
        new File(UtilBase.getFilesDir()).mkdirs();
        // No separator is inserted, so the result is the files-directory string followed directly
        // by key and ".json".
        return UtilBase.getFilesDir() + key + ".json";
    }

    public static  void saveParcelable(AdInfo adInfo, String fullPath) {
        File ad_plugin = new File(fullPath);
        if (ad_plugin.exists()) {
            // Any existing file is removed before the new bytes are written.
            ad_plugin.delete();
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(adInfo, 0);
        FileUtils.writeBytesTo(fullPath, parcel.marshall());
        // A Parcel taken with obtain() goes back to the pool here once its bytes have been
        // written.
        parcel.recycle();
    }
    public static AdInfo readAdParcelable(String fullPath) {
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = FileUtils.readFileBytes(fullPath);
            // Null bytes yield null. The finally block recycles the parcel on every path,
            // including exceptions thrown by createFromParcel.
            if (bytes != null) {
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the position at the end of the data, so it is reset to 0
                // before reading.
                parcel.setDataPosition(0);
                return AdInfo.CREATOR.createFromParcel(parcel);
            }
            return null;
        } finally {
            parcel.recycle();
        }
    }


    public interface AdConstants {
        String getAdId(String key);
    }

    // Stays null until setAdConstants is called, and getAdId returns null until then.
    private static AdConstants _adConstants;

    public static String getAdId (String key) {
        if (_adConstants == null) {
            return null;
        }

        return _adConstants.getAdId(key);
    }
    public static void setAdConstants(AdConstants adConstants) {
        _adConstants = adConstants;
    }

    // Shared in-memory cache that readAllAdInfo fills and getAdInfo reads. It stays null until at
    // least one saved AdInfo is found.
    public static AdvertiseOpenState savedAdOpenState;
    public static void initAdState() {
        AdvertiseOpenState _demoState ;

        // The flavor checks run in this order, so a package that matches both the TV and HD checks
        // uses the TV settings.
        if (UtilBase.isTVPackage()) {
            String settings = "https://cdn.player.example/api/ad_1.5.6/ad_settings_tv.json";
            // analyzeState waits for the HTTP response on the calling thread.
            _demoState =  analyzeState(settings);

        }else if (UtilBase.isHDPackage()) {
            String settings = "https://cdn.player.example/api/ad_1.5.6/ad_settings_hd.json";
            _demoState = analyzeState(settings);

        } else if (UtilBase.isAuditVersion()) {
            String settings = "https://cdn.player.example/api/audit/ad_settings_mobile.json";
            _demoState = analyzeState(settings);
        } else {

            if (UtilBase.isSoPackage()) {
                // This flavor returns without fetching, saving or reloading anything.
                return;
            }else {
                String settings = "http://cdn.player.example/api/ad_1.5.6/ad_settings_mobile.json";
                _demoState = analyzeState(settings);
            }
        }

        // A null result or a missing ad_states map leaves both the saved files and the cache
        // unchanged.
        if (_demoState != null && _demoState.ad_states != null) {
            for (String key: _demoState.ad_states.keySet()) {
                // Each map key becomes the file and preference key; saveAdInfo skips keys that
                // fail isPlainFileName.
                saveAdInfo(_demoState.ad_states.get(key), key);
            }
            // The new settings hold from now on, not only from the next start.
            readAllAdInfo();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AD_TYPE{}
    public final static int AD_FILTER_ITEM = 0;

    public static final String AD_TYPE_FLASH = "ad_flash_open";
    public static final String AD_TYPE_PLAY = "ad_play_open";
    public static final String AD_TYPE_PAUSE = "ad_pause_open";
    public static final String AD_TYPE_FILMLIST = "ad_filmlist_open";
    public static final String AD_TYPE_EXIT = "ad_exit_open";
    public static final String AD_TYPE_SEARCH_LIST = "ad_search_open";
    public static final String AD_TYPE_RELATED = "ad_related_open";
    public static final String AD_TYPE_PLAYER_CORNER = "ad_player_corner";
    public static final String AD_TYPE_PLAY_BREF = "ad_play_bref";
    public static final String AD_TYPE_REC = "ad_rec_item";
    public static final String AD_TYPE_PLAY_COMPLETE = "ad_play_complete";
    public final static String AD_TYPE_SMALL_VIDEO = "ad_sv_item";
    public final static String AD_TYPE_LIVE = "ad_live_open";

    // StringDef only lets lint check String arguments against these values; at runtime they are
    // plain Strings.
    @StringDef({AD_TYPE_FLASH,
        AD_TYPE_PLAY,
        AD_TYPE_PAUSE,
        AD_TYPE_FILMLIST,
        AD_TYPE_EXIT,
        AD_TYPE_SEARCH_LIST,
        AD_TYPE_RELATED,
            AD_TYPE_LIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AD_NAME{}

    // Gson fills code and ad_states by field name from the settings JSON, and ad_states maps each
    // placement key to its AdInfo.
    public static class AdvertiseOpenState{
        int code;
        Map<String, AdInfo> ad_states;

        public AdvertiseOpenState(int code, Map<String, AdInfo> ad_states) {
            this.code = code;
            this.ad_states = ad_states;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Map<String, AdInfo> getAd_states() {
            return ad_states;
        }

        public void setAd_states(Map<String, AdInfo> ad_states) {
            this.ad_states = ad_states;
        }
    }

    public static Map<String, AdInfo> readAllAdInfo() {
        // Only these twelve keys are read back, so a setting saved under any other key never
        // reaches the cache.
        String[] allState = {
                AD_TYPE_FLASH,
                AD_TYPE_PLAY,
                AD_TYPE_PAUSE,
                AD_TYPE_FILMLIST,
                AD_TYPE_EXIT,
                AD_TYPE_SEARCH_LIST,
                AD_TYPE_RELATED,
                AD_TYPE_PLAY_BREF,
                AD_TYPE_REC,
                AD_TYPE_PLAY_COMPLETE,
                AD_TYPE_SMALL_VIDEO,
                AD_TYPE_LIVE
        };
        for (String s: allState) {
            AdInfo adInfo = readAdInfo(s);
            if (adInfo != null) {
                // The cache is created on the first AdInfo found. Entries are only added or
                // replaced, never removed, so a key whose file is now unreadable keeps its earlier
                // value.
                if (savedAdOpenState == null) {
                    savedAdOpenState = new AdvertiseOpenState(0, new HashMap<String, AdInfo>());
                }
                savedAdOpenState.ad_states.put(s, adInfo);
            }
        }

        // Returns null only when nothing has ever been loaded; otherwise returns the shared live
        // map itself.
        if (savedAdOpenState == null) {
            return null;
        }

        return savedAdOpenState.ad_states;
    }

    // A null or empty map gives false. With three entries of which only the second is enabled, the
    // loop returns true at the second.
    public static boolean hasAdEnable(Map<String, AdInfo> adStates) {
        if (adStates != null) {
            for (AdInfo adInfo : adStates.values()) {
                if (adInfo.isEnable()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Nullable
    private static AdvertiseOpenState analyzeState(String settings) {
        okhttp3.Response response = HttpUtilForJava.askByOkHttp(settings);
        String result = null;
        // An unsuccessful or null response leaves result null. Any response that exists is closed
        // after its body is read.
        if (response != null && response.isSuccessful()) {
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    result = body.string();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(e);
            }
        }
        if (response != null) {
            response.close();
        }

        // Gson parse exceptions are not caught here, so they reach the caller, which is
        // initAdState.
        if (!TextUtil.isEmpty(result)) {

            return new Gson().fromJson(result, AdvertiseOpenState.class);
        }

        return null;
    }


    @Nullable
    public static AdInfo getAdInfo(String type) {
        // Returns null when type is null, when the cache is not loaded, or when the key is absent.
        if (type == null) {
            return  null;
        }
        if (savedAdOpenState != null) {
            if (savedAdOpenState.getAd_states().containsKey(type)) {
                AdInfo adInfo = savedAdOpenState.getAd_states().get(type);
                if (adInfo != null) {
                    // The type is set on the cached object itself, so every later caller sees it.
                    adInfo.setType(type);
                }
                return adInfo;
            }
        }
        return null;
    }

    //按版本控制是否显示 某些广告
    public static boolean isEnable(String type) {
        // All of these must hold: the version code is between min and max inclusive, the entry is
        // enabled, and a random draw passes. For example, min 100, max 200, version 150 and
        // percent 40 passes on about 40% of calls, and results can differ from one call to the
        // next.
        AdInfo adInfo = getAdInfo(type);
        Integer appVer = UtilBase.getVersionCode();
        if (adInfo != null && appVer != null) {
            if (appVer >= adInfo.getApp_minver()
                    && appVer <= adInfo.getApp_maxver()
                    && adInfo.isEnable()
                    && inPerCent(adInfo.getPercent())) {
                return true;
            }
        }
        return false;
    }

    private static Boolean inPerCent(int percent) {
        // The cast gives 0 to 99, so percent 0 never passes, 100 or more always passes, and 30
        // passes for draws 0 through 29.
        return ( ((int)(Math.random() * 100)) < percent );
    }
}

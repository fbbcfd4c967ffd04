/*
 * Builds statistics records about film playback and error reports and sends them to a reporting
 * endpoint through RetrofitClient. A TjEvent carries the film, stage and client fields, and an Ext
 * subclass turns it into a sorted map and names the report path ("playurl", "invalidurl" or
 * "playErr"). Every report goes through reportTj, which does nothing until setEnable(true), builds
 * or reuses the TjEvent on the computation scheduler and sends it on the io scheduler.
 * reportFailed and reportError wrap it with de-duplication: a response body containing "OK" stores
 * a key in SharedPreferences, and a later call with the same key is not sent. The shP helpers and
 * getErrCodeReported read those stored keys back.
 */
package com.quamevan.player.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.quamevan.player.base.R;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.download.MyFavoriteBase;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.ReportErrUtil;
import com.umeng.analytics.MobclickAgent;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频信息上报工具
 */

public class VideoBaseInfoReportUtil {
    private static final String TAG = "PLAYER_REPORT";
    /**
     * Starts false and is shared by all callers, so reportTj sends nothing until setEnable(true)
     * is called.
     */
    private static boolean enable = false;

    /**
     * One kind of report: toMap gives the request fields and getReportPath the path handed to
     * RetrofitClient.reportTj.
     */
    public static abstract class Ext {
        public abstract Map<String, Object> toMap(TjEvent event);

        @NotNull
        public abstract String getReportPath();

        /**
         * Fields common to every report kind; subclasses add their own keys to this map. A TreeMap
         * keeps the keys in alphabetical order, and "os" is always 0 whatever event.os holds.
         */
        public Map<String, Object> getBaseMap(TjEvent event) {
            Map<String, Object> logs = new TreeMap<>();
            logs.put("real_film_id", event.real_film_id);
            logs.put("film_id", event.film_id);
            logs.put("name", event.name);
            logs.put("source", event.source);
            logs.put("stage_id", event.stage_id);
            logs.put("stage_index", event.stage_index);
            logs.put("url", event.url);
            logs.put("userid", event.userid);
            logs.put("client_pkgname", event.client_pkgname);
            logs.put("client_appcode", event.client_appcode);
            logs.put("client_ver", event.client_ver);
            logs.put("os", 0);
            return logs;
        }
    }

    /**
     * beginTime is taken when the object is built, so play_duration is the time from construction
     * to the toMap call; built at 1000 ms and mapped at 61000 ms gives 60000.
     */
    public static class PlayDurationExt extends Ext {
        private long beginTime;
        private long pluginVersion;
        /**
         * Where the video started, where it was left and how long it is, in ms.
         */
        private long initPos;
        private long videoCurrentPos;
        private long videoDuration;

        public PlayDurationExt() {
            beginTime = System.currentTimeMillis();
        }

        public long getInitPos() {
            return initPos;
        }

        public void setInitPos(long initPos) {
            this.initPos = initPos;
        }

        public long getVideoCurrentPos() {
            return videoCurrentPos;
        }

        public void setVideoCurrentPos(long videoCurrentPos) {
            this.videoCurrentPos = videoCurrentPos;
        }

        public long getVideoDuration() {
            return videoDuration;
        }

        public void setVideoDuration(long videoDuration) {
            this.videoDuration = videoDuration;
        }

        @Override
        public Map<String, Object> toMap(TjEvent event) {
            // Measured when toMap runs, which in reportTj is on the io thread after dispatch, so
            // that delay is included in the duration.
            long duration = (System.currentTimeMillis() - beginTime);
            Map<String, Object> map = getBaseMap(event);
            map.put("play_duration", duration);
            map.put("init_pos", initPos);
            map.put("video_current_pos", videoCurrentPos);
            map.put("video_duration", videoDuration);
            // The plugin version code is sent as a string, built by concatenation.
            map.put("vMemo", "" + PluginMidWareManager.Companion.getPluginVersionCode());
            return map;
        }

        @NotNull
        @Override
        public String getReportPath() {
            return "playurl";
        }
    }

    /**
     * reportFailed fills both fields, with the numeric error code turned into a string.
     */
    public static class FailedExt extends Ext {
        public String errcode;
        public String err;

        @Override
        public Map<String, Object> toMap(TjEvent event) {
            Map<String, Object> map = getBaseMap(event);
            map.put("errcode", errcode);
            map.put("err", err);
            map.put("vMemo", "" + PluginMidWareManager.Companion.getPluginVersionCode());
            return map;
        }

        @NotNull
        @Override
        public String getReportPath() {
            return "invalidurl";
        }
    }

    /**
     * Unlike the other two kinds, this one carries no vMemo field.
     */
    public static class ErrReportExt extends Ext {
        public int err_code;
        public String err_desc;

        @Override
        public Map<String, Object> toMap(TjEvent event) {
            Map<String, Object> map = getBaseMap(event);
            map.put("err_code", err_code);
            map.put("err_desc", err_desc);
            return map;
        }

        @NotNull
        @Override
        public String getReportPath() {
            return "playErr";
        }
    }

    /**
     * Plain data holder: getReportBaseInfo fills the film, stage and client fields, and reportTj
     * sets ext and action just before sending.
     */
    public static class TjEvent {
        public String url;
        public long stage_id;
        public long stage_index;
        public long real_film_id;
        public String source;
        public String film_id;
        public String name;
        public int os;
        public String userid;
        public String client_pkgname;
        public int client_appcode;
        public String client_ver;
        public Ext ext;
        /**
         * Set to 1 by reportTj for every event; getBaseMap does not put it in the map.
         */
        public int action;
    }

    public static class ReportUrgeUpdateEvent {
        public ReportUrgeUpdateEvent(Integer action, String message) {
            this.action = action;
            this.message = message;
        }

        private Integer action;
        private String message;
    }

    /**
     * 自身控制失败个别统计
     *
     * @param context
     * @param film
     * @param stage
     * @param name
     * @param msg
     * @param errCode
     */
    public static void reportFailed(final Context context, final FilmMain film, final FilmStage stage, final String name, final String msg, final int errCode) {
        // The context is read once here, and the callbacks below check it for null before using
        // it.
        final Context contextRef = new WeakReference<Context>(context).get();
        String tempUrl = null;
        // The stage url takes precedence over the film url; when both stage and film are null,
        // tempUrl stays null and nothing is reported.
        if (stage == null) {
            if (film == null) {
            } else {
                tempUrl = film.getUrl();
            }
        } else {
            tempUrl = stage.getUrl();
        }

        if (tempUrl != null) {
            try {
                final String sourceUrl = tempUrl;
                // Runs on the io thread: builds the event and emits it only when this url has no
                // stored success key, so at most one failure is accepted per url; when nothing is
                // emitted, nothing further happens.
                Observable.create(new ObservableOnSubscribe<TjEvent>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<TjEvent> e) throws Exception {
                        if (contextRef != null) {
                            TjEvent tjEvent = getReportBaseInfo(contextRef, film, stage, name);
                            String md5 = FileFunction.MD5String(sourceUrl);
                            // The key is the MD5 of the url alone, so a stored success blocks
                            // later failure reports for that url whatever their error code.
                            boolean containsKey = SharedPreferencesUtil.instance(null).isContainsKey(UtilBase.getAppContext(), md5);
                            if (!containsKey && tjEvent != null) {
                                e.onNext(tjEvent);
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TjEvent>() {
                    @Override
                    public void accept(TjEvent presetEvent) throws Exception {
                        // Runs on the main thread once an event was emitted, and wraps the message
                        // and code in a FailedExt.
                        FailedExt failedExt = new FailedExt();
                        failedExt.err = msg;
                        failedExt.errcode = "" + errCode;
                        Callback<String> callback = new Callback<String>() {
                            @Override
                            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                                String body = response.body();
                                // Only a body containing "OK" counts as success; otherwise no key
                                // is stored, so a later call for the same url tries again.
                                if (body != null && body.contains("OK")) {
                                    SharedPreferencesUtil.instance(null).saveData(UtilBase.getAppContext(), FileFunction.MD5String(sourceUrl), true);
                                }
                            }

                            @Override
                            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                                LogUtil.e(t.getMessage());
                            }
                        };
                        // Passes the event built above so reportTj reuses it instead of rebuilding
                        // it; the enable flag still decides whether anything is sent.
                        if (contextRef != null)
                            reportTj(contextRef, film, stage, name, failedExt, callback, presetEvent);
                    }

                });
            } catch (Exception e) {
                // Only exceptions thrown while the chain is assembled land here; work on the io
                // and main threads runs later, outside this try.
                LogUtil.e(e);
            }
        }
    }

    /**
     * Sends one report. If presetEvent is null, the event is built from film, stage and name, and
     * it is sent only when that succeeds; otherwise the failure is logged and nothing goes out.
     * When enable is false, the callback is never invoked.
     */
    public static void reportTj(final Context context, FilmMain film, FilmStage stage, String name, Ext failedExt, @Nullable final Callback<String> callback, @Nullable final TjEvent presetEvent) {
        if (enable) {
            final Context contextRef = (Context) new WeakReference<Context>(context).get();
            Observable.create(new ObservableOnSubscribe<TjEvent>() {
                @Override
                public void subscribe(ObservableEmitter<TjEvent> e) throws Exception {
                    if (contextRef != null) {
                        TjEvent ret;
                        if (presetEvent == null) {
                            ret = getReportBaseInfo(contextRef, film, stage, name);
                        } else {
                            ret = presetEvent;
                        }
                        if (ret != null) {
                            // The preset event is changed in place: its ext and action are
                            // overwritten.
                            ret.ext = failedExt;
                            ret.action = 1;
                            e.onNext(ret);
                        } else {
                            LogUtil.e(new IllegalStateException("Can not get current film info!"));
                        }
                    }
                }
            }).subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<TjEvent>() {
                        @Override
                        public void accept(TjEvent tjEvent) throws Exception {
                            if (tjEvent != null && tjEvent.ext != null) {
                                // The Ext chooses both the fields and the path of the request.
                                Map<String, Object> map = tjEvent.ext.toMap(tjEvent);

                                // A null callback is replaced by one that only logs the body or
                                // the error.
                                RetrofitClient.Companion.reportTj(tjEvent.ext.getReportPath(), map, callback != null ? callback : new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        LogUtil.d(response.body());
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        LogUtil.e(t.getMessage());
                                    }
                                });
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors from the chain are sent to MobclickAgent only in debug builds
                            // and dropped otherwise.
                            if (UtilBase.isDebug()) {
                                MobclickAgent.reportError(contextRef, throwable);
                            }
                        }
                    });
        }
    }

    /**
     * Returns null when film or context is null. The url starts as the film url and is replaced by
     * the stage url when a stage is given; without a stage, stage_id and stage_index stay 0. A
     * null version code becomes -999, and userid is always empty.
     */
    private static TjEvent getReportBaseInfo(Context context, FilmMain film, FilmStage stage, String name) {
        TjEvent ret = null;
        if (film == null || context == null) {

        } else {
            ret = new TjEvent();
            ret.client_appcode = UtilBase.getVersionCode() == null ? -999 : UtilBase.getVersionCode();
            ret.client_pkgname = UtilBase.getAppContext().getPackageName();
            ret.client_ver = UtilBase.getVersionName();
            ret.real_film_id = film.getId();
            ret.film_id = film.getFilm_id();
            ret.name = name;
            ret.os = 0;
            ret.source = film.getSource();
            ret.url = film.getUrl();

            if (stage != null) {
                ret.stage_id = stage.getId();
                ret.stage_index = stage.getStage_index();
                ret.url = stage.getUrl();
            }
            ret.userid = "";
        }
        return ret;
    }


    /**
     * Whether the named preferences file holds the key; the film_id parameter is used as any key,
     * for example reportError's Savekey.
     */
    public static boolean shPContainsKey(String shPFileName, String film_id) {
        return SharedPreferencesUtil.instance(shPFileName).isContainsKey(UtilBase.getAppContext(), film_id);
    }

    /**
     * True only when the key exists and its stored int equals errCode, matching what reportError
     * saves; -1 is the default read when the value is absent.
     */
    public static boolean shPContainsValue(String shPFileName, String film_id, final int errCode) {
        return SharedPreferencesUtil.instance(shPFileName).isContainsKey(UtilBase.getAppContext(), film_id) && (int) SharedPreferencesUtil.instance(shPFileName).getData(UtilBase.getAppContext(), film_id, -1) == errCode;
    }

    /**
     * Reads a Long under the key, defaulting to 0, and compares it with stageIndex: a stored 5
     * against 3 gives true, while nothing stored against 1 gives 0 >= 1, false.
     */
    public static boolean shPContainsValueGreaterthanNow(String shPFileName, String film_id, final Long stageIndex) {
        Long shPStageIndex = (Long) SharedPreferencesUtil.instance(shPFileName).getData(UtilBase.getAppContext(), film_id, 0l);
        LogUtil.d(TAG, shPStageIndex >= stageIndex);
        return shPStageIndex >= stageIndex;
    }

    /**
     * Copies the playing video into a favorite record; getFilmMain must not be null. A space is
     * appended to the name, and the stage id comes from the stage object when present, else from
     * getFilmStageId, which may be null.
     */
    public static MyFavoriteBase getVideoFavoriteBase(PlayVideoEvent videoEvent) {
        MyFavoriteBase myFavoriteBase = new MyFavoriteBase();
        myFavoriteBase.mFilmAutoId = videoEvent.getFilmID();
        myFavoriteBase.mFilmId = videoEvent.getFilmMain().getFilm_id();
        myFavoriteBase.mName = videoEvent.getFilmMain().getName() + " ";
        myFavoriteBase.mPlayStageId = videoEvent.getFilmStage() == null ? (videoEvent.getFilmStageId() == null ? null : videoEvent.getFilmStageId()) : videoEvent.getFilmStage().getId();
        myFavoriteBase.mFilmGroupFlag = videoEvent.getGroupFlag();
        myFavoriteBase.mInitUrl = videoEvent.getOriginUrl();
        myFavoriteBase.mImageUrl = videoEvent.getFilmMain().getImageurl();
        myFavoriteBase.mSource = videoEvent.getFilmMain().getSource();
        myFavoriteBase.mStatus = 1;
        return myFavoriteBase;
    }

    /**
     * The error codes already reported for a film, as reportError keeps them in
     * ReportErrUtil.ReportErrorFileName; filmKey is the MD5 of the film's url, plus "_" and the MD5
     * of the stage's url for an episode.
     */
    public static List<Integer> getErrCodeReported(String filmKey) {
        // Tries every code in ReportErrUtil's error map against the key format reportError uses;
        // code 3 with filmKey "abc" checks "3_abc". The codes come back in the order the map's
        // values are iterated.
        List<Integer> codes = new ArrayList<>();
        for (Integer code : ReportErrUtil.getErrInfoMap().values()) {
            if (shPContainsKey(ReportErrUtil.ReportErrorFileName, code + "_" + filmKey)) {
                codes.add(code);
            }
        }
        return codes;
    }

    /**
     * Whether any error was reported for the film (filmKey as in getErrCodeReported).
     */
    public static boolean alreadyReportSuch(String filmKey) {
        return !getErrCodeReported(filmKey).isEmpty();
    }

    /**
     * Affects reportTj calls that check the flag afterwards; a call already past its check still
     * sends.
     */
    public static void setEnable(boolean enable) {
        VideoBaseInfoReportUtil.enable = enable;
    }

    /**
     * Without a view, every message from this report is shown as a toast.
     */
    public static void reportError(Context context,
                                   String mVideoName,
                                   FilmMain mFilmMain,
                                   FilmStage mFilmStage,
                                   final String sharedPFileName,
                                   final int errCode, String errDesc) {
        reportError(context, mVideoName, mFilmMain, mFilmStage, null, sharedPFileName, errCode, errDesc);
    }

    /**
     * Same as without reportBtLastChecked, which first gives the report button back the state it
     * had before the dialog opened; the answer to the report may change it after.
     */
    public static void reportError(Context context, String mVideoName, FilmMain mFilmMain, FilmStage mFilmStage,
                                   View contentView, final String sharedPFileName, final int errCode, String errDesc,
                                   Boolean reportBtLastChecked) {
        EventBus.getDefault().post(new ReportErrUtil.ErrReportStateEvent(1, reportBtLastChecked));
        reportError(context, mVideoName, mFilmMain, mFilmStage, contentView, sharedPFileName, errCode, errDesc);
    }

    /**
     * Refuses with a message when the film is null or this error code was already stored for this
     * film and stage. Otherwise it sends an ErrReportExt through reportTj and shows success or
     * failure when the answer arrives. If reporting is disabled, no answer ever comes and no
     * result message is shown.
     */
    public static void reportError(Context context,
                                   String mVideoName,
                                   FilmMain mFilmMain,
                                   FilmStage mFilmStage,
                                   View contentView,
                                   final String sharedPFileName,
                                   final int errCode, String errDesc) {
        LogUtil.d("errDesc: " + errDesc + "errCode: " + errCode);
        Context contextRef = new WeakReference<>(context).get();
        if (mFilmMain == null) {
            if (contentView != null)
                SnackbarUtil.showLongSnackBar(contentView, TextUtil.getString(R.string.canot_report_error), 3);
            else ToastUtils.show(TextUtil.getString(R.string.canot_report_error));
            return;
        }
        // Error code, MD5 of the film url and, for an episode, MD5 of the stage url: code 2 with
        // hashes A and B gives "2_A_B", and without a stage "2_A"; so one film can be reported
        // once for each distinct code.
        final String Savekey = errCode + "_" + FileFunction.MD5String(mFilmMain.getUrl()) + ((mFilmStage != null) ? "_" + FileFunction.MD5String(mFilmStage.getUrl()) : "");
        // Checked in sharedPFileName; getErrCodeReported reads ReportErrUtil.ReportErrorFileName,
        // so both see the same keys only when callers pass that file.
        if (shPContainsKey(sharedPFileName, Savekey)) {
            if (contentView != null) {
                SnackbarUtil.showLongSnackBar(contentView, TextUtil.getString(R.string.already_report_error), 3);
            } else {
                ToastUtils.show(TextUtil.getString(R.string.already_report_error));
            }
            return;
        }

        contentView = contentView == null ? null : (new WeakReference<View>(contentView)).get();
        final View finalCachedContentView = contentView;
        ErrReportExt errReportExt = new ErrReportExt();
        errReportExt.err_code = errCode;
        // Concatenation turns a null description into the text "null".
        errReportExt.err_desc = errDesc + "";

        // presetEvent is null here, so reportTj builds the event from the film and stage.
        reportTj(contextRef, mFilmMain, mFilmStage, mVideoName, errReportExt, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (body != null && body.contains("OK")) {
                    // The stored value is the error code, which shPContainsValue compares against.
                    SharedPreferencesUtil.instance(sharedPFileName).saveData(UtilBase.getAppContext(), Savekey, errCode);
                    showOnFinish(finalCachedContentView, TextUtil.getString(R.string.err_report_success));
                } else {
                    showOnFinish(finalCachedContentView, TextUtil.getString(R.string.err_report_failure));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                LogUtil.e(TAG, throwable.getMessage());
                showOnFinish(finalCachedContentView, TextUtil.getString(R.string.err_report_failure));
            }
        }, null);

    }

    /**
     * With a view, shows a snackbar and posts ErrReportStateEvent(1, false) for the report button;
     * without one, shows only a toast and posts no event.
     */
    private static void showOnFinish(View cachedContentView, String showMessage) {
        if (cachedContentView != null) {
            SnackbarUtil.showLongSnackBar(cachedContentView, showMessage, 3);
            EventBus.getDefault().post(new ReportErrUtil.ErrReportStateEvent(1, false));
        } else {
            ToastUtils.show(showMessage);
        }
    }
}

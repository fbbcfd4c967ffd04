/*
 * Helps with sharing the app and films. It keeps share state in one SharedPreferences file: the
 * time the user last declined to share, and a true flag for each recommended film id that has been
 * shared. It builds share data from a PlayVideoEvent. It fetches the share settings as JSON over
 * OkHttp, parses them with Gson into ShareEvent, and caches them in a static field. It opens the
 * share library's board or shares directly to one platform. The fetch methods block and must run
 * off the main thread.
 */
package com.quamevan.player.utils;

import android.app.Activity;
import android.content.Context;

import com.quamevan.player.base.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.PlayVideoEvent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.altevia.player.db.film.DBFilmManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShareUtil {

    private static final String TAG = "ShareUtil";
    /**
     * Both the decline timestamp (under action_name) and the per-film shared flags (keyed by film
     * id) live in this preferences file.
     */
    private static final String sharedPFShareStateFileName = "sharedpShareState";
    private static final String action_name = "noShareLastTimestamp";
    /** The app's share settings: the link and texts a share carries, the share-to-play tip's rules. */
    private static final String SHARE_SETTINGS_URL = "http://app.example/api/share_settings.json";

    /**
     * The share settings once fetched (initShareBaseInfo, getShareEvens); null until then.
     */
    public static ShareEvent shareBaseEvent = null;

    /**
     * Returns true when more than seven days (604800000 ms = 7*24*60*60*1000) have passed since
     * the time stored by saveTime. With no stored time the default is 0, so the result is true
     * until saveTime is first called. For example, a time saved 8 days ago gives true; one saved 6
     * days ago gives false.
     */
    public static boolean isOverdueNonShare( ) {

        long lastTime = (long) SharedPreferencesUtil.instance(sharedPFShareStateFileName).getData(UtilBase.getAppContext(), action_name, 0L);

        long nowTime = System.currentTimeMillis();

        LogUtil.d(TAG, "lastTime--:" + lastTime / 1000 / 60 + "--nowTime--:" + nowTime / 1000);
        //7天时间--1000*60*60*24*7
        //1秒--1000
        if (nowTime - lastTime > 604800000) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns true only for a film that DBFilmManager finds in the database and that has no shared
     * flag yet. After saveRecommMoveId(film_id) it returns false for that film.
     */
    public static boolean isRecommMoveNeedShared(Context context, String film_id) {

        boolean flag1 = DBFilmManager.isExistsValue(context, film_id);

        boolean flag2 = (boolean) SharedPreferencesUtil.instance(sharedPFShareStateFileName).getData(UtilBase.getAppContext(), film_id, false);

        if (flag1 && flag2 == false) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the caller's time in milliseconds; isOverdueNonShare measures the seven days from
     * this value.
     */
    public static void saveTime(long time) {
        SharedPreferencesUtil.instance(sharedPFShareStateFileName).saveData(UtilBase.getAppContext(), action_name, time);
    }


    public static void saveRecommMoveId(String film_id) {
        SharedPreferencesUtil.instance(sharedPFShareStateFileName).saveData(UtilBase.getAppContext(), film_id, true);
    }

    /**
     * Event payload that carries only a show or hide flag.
     */
    public static class NotifiShareStateEvent {
        public boolean isShow;

        public NotifiShareStateEvent(boolean isShow) {
            this.isShow = isShow;
        }
    }

    /**
     * Returns null when there is nothing to share, so callers must check. With no stage (stage
     * null and stage id null or -1), the film's own url, image and name are used. With a stage,
     * the stage url is used with the film's image, and the title becomes "Name[StageName]"; a film
     * "A" with stage "B" gives "A[B]". An empty detail falls back to a fixed sentence containing
     * the film name.
     */
    public static Map<String, String> getPlayEventData(PlayVideoEvent playVideoEvent) {

        Map<String, String> map = new HashMap<String, String>();

        String title_name;
        if (playVideoEvent.getFilmStage() == null && (playVideoEvent.getFilmStageId() == null || playVideoEvent.getFilmStageId() == -1)) {

            if (playVideoEvent.getFilmMain() != null) {

                map.put("url", playVideoEvent.getFilmMain().getUrl());
                map.put("img_url", playVideoEvent.getFilmMain().getImageurl());
                map.put("title", playVideoEvent.getFilmMain().getName());
                map.put("description", playVideoEvent.getFilmMain().getDetail() != null && playVideoEvent.getFilmMain().getDetail().length() > 0 ? playVideoEvent.getFilmMain().getDetail() : "我正在使用完美视频大全观看" + playVideoEvent.getFilmMain().getName() + "\n打开又惊喜");
            } else {
                map = null;
            }


        } else if (playVideoEvent.getFilmStage() == null || playVideoEvent.getFilmMain() == null) {
            map = null;
        } else {
            map.put("url", playVideoEvent.getFilmStage().getUrl());
            map.put("img_url", playVideoEvent.getFilmMain().getImageurl());
            title_name = playVideoEvent.getFilmMain().getName() + "[" + playVideoEvent.getFilmStage().getName() + "]";
            map.put("title", title_name);
            map.put("description", playVideoEvent.getFilmMain().getDetail() != null && playVideoEvent.getFilmMain().getDetail().length() > 0 ? playVideoEvent.getFilmMain().getDetail() : "我正在使用完美视频大全观看" + playVideoEvent.getFilmMain().getName() + "\n打开又惊喜");

        }

        return map;
    }


    /**
     * Umeng分享的视频播放信息. The four fields set by the constructor describe one film's share
     * (shareMovie without a platform). The others are the share settings as the server sends them
     * (initShareBaseInfo), then filled with the film to share: its share link, the app's and the
     * film's title and text, the film's picture, and the share-to-play tip (its text, whether it
     * is on, and the days it stays away after a share or a refusal).
     */
    public static class ShareEvent {
        /**
         * These four public fields are set by the four-argument constructor and read directly by
         * the four-argument shareMovie.
         */
        public String str_title;
        public String play_url;
        public String img_url;
        public String description;

        /**
         * Gson fills the remaining private fields by name from the settings JSON;
         * initShareBaseInfo accepts the result only when code is 200.
         */
        private int code;
        private String share_url;
        private String share_app_tile;
        private String share_app_desc;
        private String share_film_tile;
        private String share_film_desc;
        private String share_image;
        private String play_rec_title;
        private boolean play_rec_tip_enabled;
        /**
         * These are boxed so that an interval missing from the JSON stays null instead of 0.
         */
        private Long play_rec_successed_interval;
        private Long play_rec_failed_interval;

        public ShareEvent() {
        }

        public ShareEvent( String str_title, String play_url, String img_url, String description) {
            this.str_title = str_title;
            this.play_url = play_url;
            this.img_url = img_url;
            this.description=description;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getShare_app_tile() {
            return share_app_tile;
        }

        public void setShare_app_tile(String share_app_tile) {
            this.share_app_tile = share_app_tile;
        }

        public String getShare_app_desc() {
            return share_app_desc;
        }

        public void setShare_app_desc(String share_app_desc) {
            this.share_app_desc = share_app_desc;
        }

        public String getShare_film_tile() {
            return share_film_tile;
        }

        public void setShare_film_tile(String share_film_tile) {
            this.share_film_tile = share_film_tile;
        }

        public String getShare_film_desc() {
            return share_film_desc;
        }

        public void setShare_film_desc(String share_film_desc) {
            this.share_film_desc = share_film_desc;
        }

        public String getShare_image() {
            return share_image;
        }

        public void setShare_image(String share_image) {
            this.share_image = share_image;
        }

        public String getPlay_rec_title() {
            return play_rec_title;
        }

        public boolean getPlay_rec_tip_enabled() {
            return play_rec_tip_enabled;
        }

        /** Days; null: the tip does not come back after a share. */
        public Long getPlay_rec_successed_interval() {
            return play_rec_successed_interval;
        }

        /** Days; null: the tip does not come back after a refusal. */
        public Long getPlay_rec_failed_interval() {
            return play_rec_failed_interval;
        }
    }

    /**
     * Fetches the share settings (blocking: not on the main thread). Null when the server can't
     * be reached or its reply is no settings of code 200.
     */
    public static ShareEvent initShareBaseInfo() {
        // getPlayUrl returns null on a network error or a non-2xx reply.
        String json = getPlayUrl(SHARE_SETTINGS_URL);
        if (json == null) {
            return null;
        }
        try {
            ShareEvent event = new Gson().fromJson(json, ShareEvent.class);
            return event != null && event.getCode() == 200 ? event : null;
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "share settings: " + e);
            return null;
        }
    }

    /**
     * The share settings, fetched on first use and then kept in shareBaseEvent (blocking: not on
     * the main thread). Null while they can't be had.
     */
    public static ShareEvent getShareEvens() {
        // A failed fetch leaves the field null, so the next call tries again; once a fetch
        // succeeds, the cached settings are returned without fetching again.
        if (shareBaseEvent == null) {
            shareBaseEvent = initShareBaseInfo();
        }
        return shareBaseEvent;
    }

    /**
     * Performs a blocking GET on the given URL and returns the body text for a 2xx reply, or null
     * otherwise. A new client is built on every call.
     */
    public static String getPlayUrl(String base64_url) {

        // The connect, write and read timeouts are each 6 seconds.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .writeTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(base64_url)
                .build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.isSuccessful()) {
            try {
                // Reading the body with string() also closes it, so this return needs no explicit
                // close.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A non-2xx response is closed here to release its connection.
        if (response != null) {
            response.close();
        }

        return null;
    }


    /**
     * 分享应用信息
     */
    public static void shareApp(final Activity activity, Context context, String url, UMShareListener umShareListener) {
        // The title and description come from string resources and the thumbnail is the app icon.
        // The board offers QQ, WeChat, WeChat Moments and Qzone, and the listener receives the
        // share result.
        String steTitle = TextUtil.getString(R.string.share_app_title);
        String strDescription = TextUtil.getString(R.string.share_app_description);
        UMWeb web = new UMWeb(url);
        web.setTitle(steTitle);//标题
        UMImage thumb = new UMImage(context, R.mipmap.ic_super_video);
        web.setThumb(thumb);  //缩略图
        web.setDescription(strDescription);//描述
        ShareAction mShareWindow = new ShareAction(activity)

                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE).setCallback(umShareListener)
                .withMedia(web);

        mShareWindow.open();
    }

    /**
     * 分享影视信息
     */
    public static void shareMovie(final Activity activity, Context context, ShareEvent shareEvent, UMShareListener uMShareListener) {

        // Uses the public fields filled by the four-argument constructor; img_url is passed as an
        // image URL string.
        UMWeb web = new UMWeb(shareEvent.play_url);
        web.setTitle(shareEvent.str_title);//标题
        UMImage thumb = new UMImage(context, shareEvent.img_url);
        web.setThumb(thumb);  //缩略图
        web.setDescription(shareEvent.description);//描述
        ShareAction mShareWindow = new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE).setCallback(uMShareListener)
                .withMedia(web);
        mShareWindow.open();
    }


    /**
     * Opens the share board with the same four platforms as shareApp; the platform picked goes to
     * the listener, which shares as it likes (shareMovie with that platform).
     */
    public static void shareAddButton(final Activity activity, Context context, ShareBoardlistener listener) {
        // This call sets only a board click callback, so no share is sent here; the listener must
        // share to the platform it is given.
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(listener)
                .open();
    }

    /**
     * 分享影视信息 to one platform: the event's share link with the film's title, text and picture,
     * where the event has none the app's title and text and the app icon.
     */
    public static void shareMovie(final Activity activity, Context context, ShareEvent shareEvent, UMShareListener uMShareListener, SHARE_MEDIA share_media) {
        // Each film title, description and image falls back to the app's when it is empty;
        // shareEvent is expected to be settings from getShareEvens, since only those fill these
        // fields.
        UMWeb web = new UMWeb(shareEvent.getShare_url());
        web.setTitle(!TextUtil.isEmpty(shareEvent.getShare_film_tile()) ? shareEvent.getShare_film_tile() : shareEvent.getShare_app_tile());
        web.setDescription(!TextUtil.isEmpty(shareEvent.getShare_film_desc()) ? shareEvent.getShare_film_desc() : shareEvent.getShare_app_desc());
        UMImage thumb = !TextUtil.isEmpty(shareEvent.getShare_image())
                ? new UMImage(context, shareEvent.getShare_image())
                : new UMImage(context, R.mipmap.ic_super_video);
        web.setThumb(thumb);
        // share() sends straight to the given platform without showing the board.
        new ShareAction(activity)
                .setPlatform(share_media)
                .setCallback(uMShareListener)
                .withMedia(web)
                .share();
    }

}

/*
 * Static helpers that forward player reports to VideoBaseInfoReportUtil and build a favorite
 * record from the current PlayVideoEvent. reportUrgeUpdate reads the preferences file named by its
 * caller to avoid re-urging the same episode count. It sends a request through reportTj with a
 * Retrofit callback, records the index only when the response body contains "OK", and announces
 * the result through a snackbar and a VideoStateEvent on EventBus. Every report path skips the
 * call when the PlayVideoEvent is null.
 */
package com.quamevan.player.play;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.download.MyFavoriteBase;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.altevia.player.db.film.bean.FilmMain;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPlayInfoReportUtil {

    private static final String TAG = "PLAYER_REPORT";
    public static void reportFailed(Context _context, PlayVideoEvent playVideoEvent, String reason, int code) {
        if (playVideoEvent != null) {
            VideoBaseInfoReportUtil.reportFailed(_context, playVideoEvent.getFilmMain(), playVideoEvent.getFilmStage(), playVideoEvent.getVideoName(), reason, code);
        }
    }

    /**
     * Shows "already urged" when the preferences file holds this film id and its value passes
     * shPContainsValueGreaterthanNow against maxIndex. With a max index and film it sends the
     * request; with either missing it shows the "missing max" snackbar.
     */
    public static void reportUrgeUpdate(Context _context, final PlayVideoEvent playVideoEvent, final Long maxIndex, View contentView, String SharedPFileName) {
        WeakReference<Context> wc = new WeakReference<>(_context);
        Context context = wc.get();
        if (maxIndex != null && playVideoEvent != null && playVideoEvent.getFilmMain() != null) {
            if (VideoBaseInfoReportUtil.shPContainsKey(SharedPFileName, playVideoEvent.getFilmMain().getFilm_id()) &&
                    VideoBaseInfoReportUtil.shPContainsValueGreaterthanNow(SharedPFileName, playVideoEvent.getFilmMain().getFilm_id(), maxIndex)) {
                SnackbarUtil.showLongSnackBar(contentView, TextUtil.getString(R.string.already_urge_update), 3);
            } else {
                WeakReference<View> wv = new WeakReference<>(contentView);
                final View cache__ = wv.get();
                final FilmMain fm = playVideoEvent.getFilmMain();
                reportTj(context,playVideoEvent, new VideoBaseInfoReportUtil.Ext() {
                    @Override
                    public Map<String, Object> toMap(VideoBaseInfoReportUtil.TjEvent event) {
                        Map<String, Object> map = new TreeMap<>();
                        // Example: a film named X with maxIndex 12 gives the keyword "催更:X;
                        // 目前总集数:12".
                        String report_word = "催更:" + fm.getName() + ";  目前总集数:" + String.valueOf(maxIndex);
                        map.put("keyword", report_word);
                        map.put("channel_id", fm.getChannel_id());
                        return map;
                    }

                    @NotNull
                    @Override
                    public String getReportPath() {
                        return "requrl";
                    }
                }, new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        String responseStr = response.body();
                        // Only a body containing "OK" counts as success and stores film id to
                        // maxIndex, which makes later calls with the same index show "already
                        // urged". A reply without "OK" does nothing at all.
                        if (responseStr != null && responseStr.contains("OK")) {
                            SharedPreferencesUtil.instance(SharedPFileName).saveData(UtilBase.getAppContext(), fm.getFilm_id(), maxIndex);
                            if (cache__ != null) {
                                SnackbarUtil.showLongSnackBar(cache__, TextUtil.getString(R.string.urge_update_success), 3);
                            }
                            EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, null, false));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        LogUtil.e(TAG, t.getMessage());
                        if (cache__ != null) {
                            SnackbarUtil.showLongSnackBar(cache__, TextUtil.getString(R.string.urge_update_failure), 3);
                        }
                        // On failure the third flag of VideoStateEvent is true; on success it is
                        // false, and both pass null as the second.
                        EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, null, true));
                    }
                });
            }
        } else {
            SnackbarUtil.showLongSnackBar(contentView, TextUtil.getString(R.string.failed_to_urge_due_miss_max), 3);
        }
    }

    /**
     * Passes playDurationExt as the report's extra data, with no callback and no event.
     */
    public static void reportPlayCount(Context context, PlayVideoEvent videoEvent, VideoBaseInfoReportUtil.PlayDurationExt playDurationExt) {
        if (videoEvent != null && playDurationExt != null) {
            VideoBaseInfoReportUtil.reportTj(context, videoEvent.getFilmMain(), videoEvent.getFilmStage(), videoEvent.getVideoName(),
                    playDurationExt,null,null);
        }
    }

    private static void reportTj(Context _context,PlayVideoEvent playVideoEvent, VideoBaseInfoReportUtil.Ext ext,
                                 @Nullable Callback<String> callback, @Nullable VideoBaseInfoReportUtil.TjEvent _event) {
        if (playVideoEvent != null) {
            VideoBaseInfoReportUtil.reportTj(_context,playVideoEvent.getFilmMain(), playVideoEvent.getFilmStage(), playVideoEvent.getVideoName(), ext, callback, _event);
        }
    }

    /**
     * Shorthand for the version above with a null TjEvent.
     */
    private static void reportTj(Context context,PlayVideoEvent playVideoEvent, VideoBaseInfoReportUtil.Ext ext, @Nullable Callback<String> callback) {
        reportTj(context,playVideoEvent, ext, callback, null);
    }

    /**
     * getFilmMain must not be null, since it is read without a check. The play stage id comes from
     * the stage object when present, else from getFilmStageId; a space is appended to the name,
     * and mStatus is fixed at 1.
     */
    public static MyFavoriteBase getVideoFavoriteBase (PlayVideoEvent playVideoEvent) {
        MyFavoriteBase favoriteBase = new MyFavoriteBase();
        favoriteBase.mFilmAutoId = playVideoEvent.getFilmID();
        favoriteBase.mFilmId = playVideoEvent.getFilmMain().getFilm_id();
        favoriteBase.mName = playVideoEvent.getFilmMain().getName()+" ";
        favoriteBase.mPlayStageId = playVideoEvent.getFilmStage() == null ? playVideoEvent.getFilmStageId() == null ? null : playVideoEvent.getFilmStageId() : playVideoEvent.getFilmStage().getId();
        favoriteBase.mFilmGroupFlag = playVideoEvent.getGroupFlag();
        favoriteBase.mInitUrl = playVideoEvent.getOriginUrl();
        favoriteBase.mImageUrl = playVideoEvent.getFilmMain().getImageurl();
        favoriteBase.mSource = playVideoEvent.getFilmMain().getSource();
        favoriteBase.mStatus = 1;
        return favoriteBase;
    }

}

/*
 * Hosts DownloadedFilmSeriesFragment in portrait and listens on EventBus for the download-more
 * message. When that message arrives, it opens VideoCacheFragment for the film it carries. One
 * overload gets a ready FilmInfo, takes a status-bar snapshot and opens the cache view. The other
 * gets only a film id. It loads the film's fields from the database on an IO thread, then opens
 * the view on the main thread. It does not take a new snapshot, so the view gets whatever
 * screenshot was last cached.
 */
package com.quamevan.player.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quamevan.player.R;
import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadFilmSeriesEvent;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.download.DownloadedFilmSeriesFragment;
import com.quamevan.player.play.VideoCacheFragment;
import com.altevia.player.db.film.FilmDBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedFilmSeriesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_downloaded_film_series);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);



        if (savedInstanceState == null) {
            DownloadedFilmSeriesFragment fragment = new DownloadedFilmSeriesFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_download_film_series, fragment, "").commit();
        }

        // Registered after the fragment is added and removed in onDestroy, so the subscriber lives
        // exactly as long as the activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            //如果当前方向为水平
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
    /**
     * Runs on the main thread because the handlers show toasts and start UI. Message types other
     * than download-more are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadEvent(
            DownloadFilmSeriesEvent event) {

        //主线程

        switch (event.mMsgType) {
            case AppMessage.MSG_DOWNLOAD_FILM_SERIES_DOWNLOADMORE:
                // The cast assumes that download-more events always carry a FilmDBUtil.FilmInfo as
                // their data; any other type would throw ClassCastException here.
                showDownloadMore((FilmDBUtil.FilmInfo) event.mMsgData);
                break;
            default:
                break;
        }
    }
    /**
     * A null film means the earlier lookup failed, so the user sees the query-failed toast and
     * nothing opens.
     */
    protected void showDownloadMore(FilmDBUtil.FilmInfo oFilmInfo){
        if (oFilmInfo!=null){

            // The snapshot is taken first so that getCachedScreenShot in the next call returns
            // this screen's status bar.
            BitmapUtil.snapShotStatusBar( new WeakReference<>(this));
            VideoCacheFragment.show(getBaseContext(), oFilmInfo.source ,null, true, oFilmInfo.getFilmId(), oFilmInfo,BitmapUtil.getCachedScreenShot());

        }else{
            ToastUtils.show(R.string.download_more_queryfailed);
        }
    }
    /**
     * Accepts only a non-empty id; null or "" shows the missing-id toast and does no query.
     */
    protected void showDownloadMore(final String strFilmId){
        if ( (null==strFilmId)||(strFilmId.length()<=0)){
            ToastUtils.show(R.string.download_more_filmid_null);
        }else{

            Observable.create(new ObservableOnSubscribe<FilmDBUtil.FilmInfo>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<FilmDBUtil.FilmInfo> e) throws Exception {
                    // Each key names a database column to include in the result; only these six
                    // are requested for the cache view.
                    final Map<String, Boolean> columnDisplayState = new HashMap<String, Boolean>();
                    columnDisplayState.put("detail", true);
                    columnDisplayState.put("source", true);
                    columnDisplayState.put("url", true);
                    columnDisplayState.put("source_flag", true);
                    columnDisplayState.put("stage_count", true);
                    columnDisplayState.put("film_id", true);
                    final FilmDBUtil.FilmInfo filmInfo = FilmDBUtil.getVideoInfo(
                            DownloadedFilmSeriesActivity.this.getBaseContext(), strFilmId, columnDisplayState, null);

                    e.onNext(filmInfo);
                }
            }).subscribeOn(Schedulers.io())//访问在IO线程
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FilmDBUtil.FilmInfo>() {
                @Override
                public void accept(FilmDBUtil.FilmInfo filmInfo) throws Exception {
                    if (filmInfo!=null){
                        // Passes the original id instead of filmInfo.getFilmId() and false where
                        // the other overload passes true.
                        VideoCacheFragment.show(getBaseContext(), filmInfo.source ,null, false, strFilmId, filmInfo,BitmapUtil.getCachedScreenShot());
                    }else{
                        ToastUtils.show(R.string.download_more_queryfailed);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                        // A missing record or any thrown error ends in the same query-failed
                        // toast, so the user sees one message for all failures.
                        ToastUtils.show(R.string.download_more_queryfailed);
                }
            });



        }
    }
}

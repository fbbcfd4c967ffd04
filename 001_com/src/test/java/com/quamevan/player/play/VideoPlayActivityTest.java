package com.quamevan.player.play;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altevia.player.db.film.DaoSession;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.FilmStageDao;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.me.jpacg.videoproxy.PlayProxyManager;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.umeng.socialize.ShareAction;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;

import com.quamevan.player.activity.VideoCacheActivity;
import com.quamevan.player.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

import static com.quamevan.player.play.PlayTestSupport.MOVIE_DOWNLOAD;
import static com.quamevan.player.play.PlayTestSupport.MOVIE_DXYS;
import static com.quamevan.player.play.PlayTestSupport.SERIES_DXYS;
import static com.quamevan.player.play.PlayTestSupport.reports;
import static com.quamevan.player.play.PlayTestSupport.tap;
import static com.quamevan.player.play.PlayTestSupport.withText;
import static com.quamevan.player.play.PlayTestSupport.openPlayer;
import static com.quamevan.player.play.PlayTestSupport.playing;
import static com.quamevan.player.play.PlayTestSupport.shows;
import static com.quamevan.player.play.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play screen on a film of the bundled data, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private StubServer server;
    private ActivityController<VideoPlayActivity> screen;
    /**
     * Built only by the cache-screen test. Elsewhere it stays null, and close skips it.
     */
    private ActivityController<VideoCacheActivity> cache;

    @Before
    public void setUp() throws Exception {
        server = PlayTestSupport.server();
        PlayTestSupport.useWifi();
        PlayTestSupport.installBundledFilms();
    }

    @After
    public void tearDown() {
        PlayTestSupport.close(cache);
        PlayTestSupport.close(screen);
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void aFilmClickedAtHomePlaysAndShowsEpisodesBriefRelatedAndComments() throws Exception {
        // openFromHome clicks the film's row in the home feed and builds the player from the
        // intent that the click starts.
        screen = PlayTestSupport.openFromHome("长安夜话");
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the first episode plays", () -> playing(activity), 30);
        assertTrue(shows(activity, "http://dxys.example/movie/id/2001/index/1"));
        // episodes: one range of the six
        assertTrue(shows(activity, "1-6"));
        // brief
        assertTrue(shows(activity, "长安城中接连发生怪事"));
        // related films and the comments of the 2022 series on Douban, not of its 1998 namesake
        RecyclerView related = activity.findViewById(R.id.recyclerView);
        waitUntil("related films", () -> related.getAdapter() != null && related.getAdapter().getItemCount() > 0, 10);
        RecyclerView comments = activity.findViewById(R.id.recyv_comment);
        waitUntil("comments", () -> comments.getAdapter().getItemCount() > 0, 10);
        // The server gives exactly three comments for this series.
        assertEquals(3, comments.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, comments.getVisibility());
    }

    @Test
    public void anotherEpisodeChosenPlaysIt() throws Exception {
        screen = openPlayer(SERIES_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the first episode plays", () -> playing(activity), 30);
        // Three seconds of play make the position in the next report non-zero, which the pattern
        // below requires.
        PlayTestSupport.idle(3000);
        // A baseline count, so the wait below looks for a report that is new.
        long watched = reports(server, "playurl", "\"stage_index\":1");
        // from the episode list under the player
        tap(withText(activity.getWindow().getDecorView(), R.id.episode_item, "2"));
        waitUntil("the second episode plays", () -> shows(activity, "/id/2001/index/2") && playing(activity), 30);
        // leaving the first episode reported how long it was watched, where and of how long
        waitUntil("the play report", () -> reports(server, "playurl", "\"stage_index\":1") > watched, 10);
        // reduce((a, b) -> b) keeps the last matching report. The wait above ensures one exists,
        // so get does not fail.
        String report = server.reports("playurl").stream().map(r -> r.get("logs"))
                .filter(l -> l != null && l.contains("\"stage_index\":1")).reduce((a, b) -> b).get();
        // (?s) lets .* cross line breaks. The first digit must be 1 to 9, so a position or
        // duration of 0 fails, and the report is printed as the message.
        assertTrue(report, report.matches("(?s).*\"video_current_pos\":[1-9].*") && report.matches("(?s).*\"video_duration\":[1-9].*"));

        // from the list inside the player
        activity.findViewById(R.id.mediacontroller_choose_episode).performClick();
        waitUntil("the list in the player", () -> activity.findViewById(R.id.episode_inside_list) != null
                && withText(activity.findViewById(R.id.episode_inside_list), R.id.episode_inside_item, "3") != null, 10);
        withText(activity.findViewById(R.id.episode_inside_list), R.id.episode_inside_item, "3").performClick();
        waitUntil("the third episode plays", () -> shows(activity, "/id/2001/index/3") && playing(activity), 30);
        // Picking from the list inside the player hides that list's container again.
        assertEquals(View.GONE, activity.findViewById(R.id.mediacontroller_episode_container).getVisibility());
    }

    @Test
    public void anEpisodeThatEndsIsFollowedByTheNextOne() throws Exception {
        screen = openPlayer(SERIES_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the first episode plays", () -> playing(activity), 30);
        IjkVideoView video = PlayTestSupport.player(activity).videoView;
        // Seeking to 2 s before the end lets completion move the player on to episode 2.
        video.seekTo(video.getDuration() - 2000);
        waitUntil("the second episode plays", () -> shows(activity, "/id/2001/index/2") && playing(activity), 30);
        // it stays there: the end was taken for one episode
        PlayTestSupport.idle(3000);
        assertTrue(shows(activity, "/id/2001/index/2"));
    }

    @Test
    public void aFilmOfTheDownloadSourcePlaysWhileTheEngineFetchesIt() throws Exception {
        // the plug-in that the splash loads gives the order of the sources
        PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
        screen = openPlayer(MOVIE_DOWNLOAD);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the film plays", () -> playing(activity), 30);
        assertTrue(shows(activity, "深空信号"));
    }

    @Test
    public void eachFilmOfTheBundledDataHasASourceWhosePagesThePluginParses() throws Exception {
        // the plug-in that the splash loads gives the order of the sources
        PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
        // For every film row, getPriorOrigin chooses a source from the full film loaded by
        // film_id, and it must find one.
        for (FilmMain row : FilmDBUtil.getSession(RuntimeEnvironment.getApplication()).getFilmMainDao().loadAll()) {
            // the source the play screen picks, and a series' episodes of that source
            FilmMain picked = OriginOperator.getPriorOrigin(FilmDBUtil.getFilm(RuntimeEnvironment.getApplication(), row.getFilm_id()));
            assertNotNull(row.getName(), picked);
            if (picked.getSource_flag() != 0) {
                continue;   // a file the download engine fetches
            }
            List<String> pages = new ArrayList<>();
            pages.add(picked.getUrl());
            for (FilmStage stage : FilmDBUtil.getFilmStages(RuntimeEnvironment.getApplication(), picked.getId())) {
                pages.add(stage.getUrl());
            }
            // The first page is the film's own URL, then one per stage. For example, a six-episode
            // series gives 7 pages and a film with 0 stages gives 1.
            assertEquals(row.getName(), picked.getStage_count() + 1, pages.size());
            for (String page : pages) {
                // Each page must parse with code 0 through the source's plug-in.
                assertEquals(page, 0, PluginMidWareManager.Companion.pluginParse(page, picked.getSource(), false).getCode());
            }
        }
    }

    @Test
    public void theProxiedSourcePlaysThroughTheLocalProxy() throws Exception {
        // the bundled series as a film of the source that the screen plays through the proxy
        DaoSession session = FilmDBUtil.getSession(RuntimeEnvironment.getApplication());
        FilmMain dxys = session.getFilmMainDao().load(SERIES_DXYS);
        // This copies the series row with id null, film id "t2001p" and a different source name.
        // The insert assigns the new row id that proxied.getId() reads below.
        FilmMain proxied = new FilmMain(null, "t2001p", dxys.getUrl(), dxys.getStage_count(), dxys.getRegion(),
                dxys.getIssue_time(), dxys.getIssue_state(), dxys.getState(), dxys.getDirector(), dxys.getName(), "风驰视频",
                dxys.getQuality(), dxys.getScore(), dxys.getChannel_id(), dxys.getRoundup(), dxys.getDetail(), dxys.getImageurl(),
                null, null, null, null, null, null, null, null, null, dxys.getPlaycount(), 0, null, null);
        session.getFilmMainDao().insert(proxied);
        for (FilmStage stage : session.getFilmStageDao().queryBuilder()
                .where(FilmStageDao.Properties.Real_film_id.eq(SERIES_DXYS)).list()) {
            // Each stage is copied under the new row's id, so the copy has the same episodes.
            session.getFilmStageDao().insert(new FilmStage(null, stage.getName(), proxied.getId(), stage.getStage_index(),
                    stage.getDescription(), stage.getState(), stage.getUrl(), stage.getImageurl(), stage.getIssue_time()));
        }
        // Stopping existing proxies means the count below is only the proxy this play started.
        PlayProxyManager.stopPlayProxies();

        screen = openPlayer(proxied.getId());
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the episode plays", () -> playing(activity), 30);
        assertTrue(shows(activity, "风驰视频"));
        assertEquals(1, PlayProxyManager.playProxies.size());
    }

    @Test
    public void savedSettingsReplayWithTheNewDecoderOption() throws Exception {
        screen = openPlayer(SERIES_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the episode plays", () -> playing(activity), 30);
        // The current video view is kept so the wait can tell when a new view replaces it.
        IjkVideoView before = PlayTestSupport.player(activity).videoView;

        View dialog = openSettings(activity);
        // The row at position 4 must be mediacodec, and its value is set to "0" before saving.
        settingValue(dialog, 4, "mediacodec").setText("0");
        dialog.findViewById(R.id.settings_save_btn).performClick();

        // The default "1" passed to getData would come back if nothing had been saved, so reading
        // "0" shows the save reached the PlayerOptions preferences.
        assertEquals("0", SharedPreferencesUtil.instance("PlayerOptions").getData(activity, "mediacodec", "1"));
        // The replay counts only when a new IjkVideoView is playing.
        waitUntil("the episode plays again", () -> PlayTestSupport.player(activity).videoView != before && playing(activity), 30);
    }

    /** The settings dialog, shown on the activity. */
    private static View openSettings(FragmentActivity activity) throws InterruptedException {
        // The dialog is shown on any FragmentActivity, so it needs no player behind it.
        SettingsDialogFragment dialog = new SettingsDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "settings");
        waitUntil("the settings", () -> dialog.getView() != null, 10);
        return dialog.getView();
    }

    /** The value of the dialog's row at this position, which must be the key's. */
    private static TextView settingValue(View dialog, int position, String key) throws InterruptedException {
        RecyclerView list = dialog.findViewById(R.id.settings);
        // Scrolling binds the row at that position. Until it is laid out,
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        waitUntil("the row " + key, () -> list.findViewHolderForAdapterPosition(position) != null, 10);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Checking the key makes a change in the row order fail here instead of editing the wrong
        // row.
        assertEquals(key, ((TextView) row.findViewById(R.id.setting_key)).getText().toString());
        return row.findViewById(R.id.setting_value);
    }

    @Test
    public void savedTextSettingsComeBackAndANumberKeySavedAsTextOpensWithItsDefault() throws Exception {
        // The dialog's settings are tested on a plain host activity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View dialog = openSettings(activity);
        settingValue(dialog, 25, "http-tcp-hook").setText("ijktcphook,ijkurlhook");
        // the text row of reconnect, a key that has a number row too
        settingValue(dialog, 26, "reconnect").setText("on");
        dialog.findViewById(R.id.settings_save_btn).performClick();

        // Reopening the dialog reads the values back from what was saved.
        dialog = openSettings(activity);
        assertEquals("ijktcphook,ijkurlhook", settingValue(dialog, 25, "http-tcp-hook").getText().toString());
        assertEquals("on", settingValue(dialog, 26, "reconnect").getText().toString());
        // The number row of reconnect, at position 14, opens with its default "1" even though the
        // text row saved "on".
        assertEquals("1", settingValue(dialog, 14, "reconnect").getText().toString());
    }

    @Test
    public void aPageThatFailsToParseShowsTheErrorAndTheReportIsSent() throws Exception {
        // Detail answers of 500 make the page fail to parse. The baseline counts the earlier
        // failure reports for film m1001.
        server.play.detailInfoError = 500;
        long failures = reports(server, "invalidurl", "\"film_id\":\"m1001\"");
        screen = openPlayer(MOVIE_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        TextView retry = activity.findViewById(R.id.video_play_retry_btn);
        waitUntil("the error", () -> retry.isShown(), 30);
        assertEquals("视频解析失败（1004：视频源返回的数据有误）", retry.getText().toString());
        waitUntil("the failure report", () -> reports(server, "invalidurl", "\"film_id\":\"m1001\"") > failures, 10);

        long errorReports = reports(server, "playErr", "\"film_id\":\"m1001\"");
        // The report dialog lives in the play fragment's child fragment manager under its tag.
        tap(activity.findViewById(R.id.video_play_handle_report_error_btn));
        Fragment playFragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil("the report dialog", () -> reportDialog(playFragment) != null && reportDialog(playFragment).getView() != null, 10);
        View dialog = reportDialog(playFragment).getView();
        // The wait lasts until the reasons are loaded and the first one shows its expected text.
        waitUntil("the reasons", () -> "无法播放".equals(((TextView) dialog.findViewById(R.id.radio_bt_1)).getText().toString()), 10);
        tap(dialog.findViewById(R.id.radio_bt_1));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The trailing comma in the pattern keeps codes such as 10 or 12 from matching err_code 1.
        waitUntil("the error report", () -> reports(server, "playErr", "\"err_code\":1,") > errorReports, 10);
    }

    @Test
    public void theCacheScreenQueuesTheEpisodeChosen() throws Exception {
        screen = openPlayer(SERIES_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the episode plays", () -> playing(activity), 30);
        tap(activity.findViewById(R.id.video_play_handle_dl_btn));
        // The cache screen is started during the tap itself, so its intent is there without
        // waiting.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCacheActivity.class.getName(), intent.getComponent().getClassName());
        cache = Robolectric.buildActivity(VideoCacheActivity.class, intent).setup();
        View root = cache.get().getWindow().getDecorView();
        waitUntil("the episodes", () -> withText(root, R.id.episode_item, "2") != null, 30);
        assertTrue(shows(cache.get(), "长安夜话"));

        tap(withText(root, R.id.episode_item, "2"));
        DownloadDBManager store = new DownloadDBManager(activity);
        // A task for stage index 2 must be queued, and it must be the only task for the series.
        waitUntil("the episode queued", () -> store.getDownloadList(SERIES_DXYS).stream()
                .anyMatch(t -> t.mTaskBase.mFilm_stage_index == 2), 30);
        assertEquals(1, store.getDownloadList(SERIES_DXYS).size());

        // the film's short link is shared
        waitUntil("the short link", () -> {
            // The button is clicked again on every polling round until a share has been recorded.
            cache.get().findViewById(R.id.video_cache_share).performClick();
            return ShareAction.lastShare() != null;
        }, 10);
        // The shared URL is the film's short link, not the app page link from the share settings.
        assertTrue(ShareAction.lastShare().url.startsWith("http://www.video-share.example/s/"));
        assertEquals("长安夜话", ShareAction.lastShare().title);
    }

    private static Fragment reportDialog(Fragment playFragment) {
        return playFragment.getChildFragmentManager().findFragmentByTag("Report_Error_Dialog");
    }

    @Test
    public void playingRecordsTheFilmInHistory() throws Exception {
        screen = openPlayer(SERIES_DXYS);
        VideoPlayActivity activity = screen.get();
        PlayTestSupport.agreeCopyright(activity);
        waitUntil("the episode plays", () -> playing(activity), 30);
        PlayHistoryDBManager history = new PlayHistoryDBManager(activity);
        // History is keyed by film id "t2001" and stage 1. The wait lasts until the recorded play
        // seconds are above 0.
        waitUntil("the history of the episode", () -> history.getPlayHistory("t2001", 1L) != null
                && history.getPlayHistory("t2001", 1L).getPlay_seconds() > 0, 20);
        // The history row points back to the bundled row id of the series, 8.
        assertEquals(Long.valueOf(SERIES_DXYS), history.getPlayHistory("t2001", 1L).getFilm_auto_id());
    }
}

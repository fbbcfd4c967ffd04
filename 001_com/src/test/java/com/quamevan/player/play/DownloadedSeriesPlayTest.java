/*
 * Runs the downloaded-episode path from start to end. Two episodes of the bundled series are
 * queued through VideoCacheFragment and fetched by the download engine. The downloads screen, the
 * series screen and the player are then each built from the intent the screen before it started.
 * The three controllers are kept in fields so tearDown can close whichever were built.
 * PlayTestSupport.close skips any that stay null when a test stops early.
 */
package com.quamevan.player.play;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.FilmStageDao;
import com.altevia.player.db.film.bean.FilmStage;
import com.quamevan.player.activity.DownloadHistoryActivity;
import com.quamevan.player.activity.DownloadedFilmSeriesActivity;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.paly.download_base.DownloadDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.StubServer;

import static com.quamevan.player.play.PlayTestSupport.SERIES_DXYS;
import static com.quamevan.player.play.PlayTestSupport.playing;
import static com.quamevan.player.play.PlayTestSupport.shows;
import static com.quamevan.player.play.PlayTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The episodes of a downloaded film (DownloadedFilmSeriesActivity) and the player on a downloaded
 * episode. A class of its own: the download engine of the app's start runs here from a fresh JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedSeriesPlayTest {
    /**
     * Kept so the test can make the server's detail answers fail once the files are local.
     */
    private StubServer server;
    private ActivityController<DownloadHistoryActivity> downloads;
    private ActivityController<DownloadedFilmSeriesActivity> series;
    private ActivityController<VideoPlayActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The server step clears any detailInfoError left by an earlier test before Wi-Fi is set
        // and the bundled films are installed.
        server = PlayTestSupport.server();
        PlayTestSupport.useWifi();
        PlayTestSupport.installBundledFilms();
    }

    @After
    public void tearDown() {
        PlayTestSupport.close(downloads);
        PlayTestSupport.close(series);
        PlayTestSupport.close(screen);
    }

    @Test
    public void aDownloadedSeriesPlaysItsEpisodeFromTheLocalFile() throws Exception {
        // two episodes queued as the cache screen queues them, fetched by the download engine
        List<FilmStage> stages = FilmDBUtil.getSession(RuntimeEnvironment.getApplication()).getFilmStageDao()
                .queryBuilder().where(FilmStageDao.Properties.Real_film_id.eq(SERIES_DXYS))
                .orderAsc(FilmStageDao.Properties.Stage_index).limit(2).list();
        // The query takes the series' first two stages by stage index, and each download call
        // queues one of them.
        for (FilmStage stage : stages) {
            new VideoCacheFragment().download(stage);
        }
        DownloadDBManager store = new DownloadDBManager(RuntimeEnvironment.getApplication());
        // Waits up to 60 s until both tasks exist and each has the task status 2, which this test
        // uses as its sign that the file has been fetched.
        waitUntil("both episodes downloaded", () -> store.getDownloadList(SERIES_DXYS).size() == 2
                && store.getDownloadList(SERIES_DXYS).stream().allMatch(t -> t.mTaskBase.mStatus.mTaskStatus == 2), 60);
        // from here the source can't be parsed (the screen would show the parse error): what plays
        // is the local file
        server.play.detailInfoError = 500;

        // The extra opens the screen at fragment index 1, the list where the downloaded film must
        // appear.
        downloads = Robolectric.buildActivity(DownloadHistoryActivity.class,
                new Intent().putExtra("defultFragmentIndex", 1)).setup();
        ListView films = shownList(downloads.get().getWindow().getDecorView());
        waitUntil("the downloaded film", () -> films.getAdapter() != null && films.getAdapter().getCount() == 1, 10);
        // The click uses a row view built by the adapter itself. The one-slot array lets the
        // lambda below keep the intent it takes from the application's started activities.
        films.performItemClick(films.getAdapter().getView(0, null, films), 0, 0);
        Intent[] started = new Intent[1];
        waitUntil("the series screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10);
        assertEquals(DownloadedFilmSeriesActivity.class.getName(), started[0].getComponent().getClassName());
        // The series screen is built from the started intent so it receives the extras the click
        // put there.
        series = Robolectric.buildActivity(DownloadedFilmSeriesActivity.class, started[0]).setup();
        ListView episodes = shownList(series.get().getWindow().getDecorView());
        waitUntil("the two episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 2, 10);

        // Position 1 is the second of the two downloaded episodes.
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        waitUntil("the player's start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10);
        assertEquals(VideoPlayActivity.class.getName(), started[0].getComponent().getClassName());
        screen = Robolectric.buildActivity(VideoPlayActivity.class, started[0]).setup();
        PlayTestSupport.agreeCopyright(screen.get());
        waitUntil("the downloaded episode plays", () -> playing(screen.get()), 30);
        // The series title on screen confirms that the local episode is the film that is playing.
        assertTrue(shows(screen.get(), "长安夜话"));
    }

    /**
     * Depth-first search that returns the first ListView whose isShown is true. isShown also
     * checks the ancestors, so lists under hidden parents are skipped. Returns null if none is
     * found.
     */
    private static ListView shownList(View root) {
        if (root instanceof ListView && root.isShown()) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

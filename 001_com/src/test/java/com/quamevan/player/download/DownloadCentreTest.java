/*
 * Robolectric tests of DownloadHistoryActivity driven through its list rows: an episode queued
 * with DownloadTestSupport is watched both in the store and in the downloading list, paused and
 * resumed with the row's start button, then deleted from the downloaded page. Every wait loops
 * over DownloadTestSupport.pass, which sleeps and then advances the main looper, so engine threads
 * and UI posts both move on. The loops are bounded by a count, so a state never reached fails at
 * the next assertion instead of hanging. The second test lowers StubServer's media rate so a pause
 * can land inside a segment of an HLS episode, and restores the rate in a finally block.
 */
package com.quamevan.player.download;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.player.activity.DownloadHistoryActivity;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 23, the download centre: a running download shows its progress on the downloading page, is
 * paused and resumed from its row, then shows among the downloaded films, and is deleted from
 * there with its file; a series episode paused inside a segment resumes that segment.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCentreTest {
    /**
     * Built anew for each test; its close in tearDown ends the started screens and fails the test
     * if an engine thread threw.
     */
    private DownloadTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new DownloadTestSupport();
    }

    @After
    public void tearDown() {
        support.close();
    }

    @Test
    public void pauseResumeThenDeleteTheDownloadedFilm() throws Exception {
        String url = DownloadTestSupport.MEDIA + "film.mp4?kbps=32";
        // Task mode 0 is the single-file kind here; the HLS episodes in these tests use mode 2.
        support.queue(DownloadTestSupport.episode(url, 0, 23, 231, 1));
        DownloadHistoryActivity activity = support.start(DownloadHistoryActivity.class, null).get();
        // The main fragment was added under the empty tag, so it is looked up by that.
        DownloadHistoryMainFragment centre = (DownloadHistoryMainFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        DownloadingHistoryFragment downloading = centre.mDownloadingFragment;
        DownloadedHistoryFragment downloaded = centre.mDownloadedFragment;

        // Running, with its progress on the row.
        DownloadDatasBase.TaskShowUIInfo row = null;
        DownloadDBManager store = new DownloadDBManager(support.app);
        // Up to 200 passes of 50 ms, until the first row shows status 1 with bytes received and
        // the store has a local path, which the .part file name below is built from.
        for (int i = 0; i < 200 && !(row != null && row.mStatus.mTaskStatus == 1 && row.mStatus.mDownloadSize > 0
                && store.findTask(url).mTaskBase.mLocalUrl != null); i++) {
            DownloadTestSupport.pass(50);
            row = (DownloadDatasBase.TaskShowUIInfo) downloading.getItem(0);
        }
        assertEquals(1, downloading.getDataCount());
        View rowView = rowView(downloading, 0);
        int progress = ((ProgressBar) rowView.findViewById(R.id.pb_download)).getProgress();
        // Strictly between 0 and 100, so the bar was read while the download was still running.
        assertTrue("progress " + progress, progress > 0 && progress < 100);
        String speed = ((TextView) rowView.findViewById(R.id.txt_downloadspeed)).getText().toString();
        // Matches, for example, "12.5KB/s" or "900B/s".
        assertTrue(speed, speed.matches("\\d+(\\.\\d)?[KMG]?B/s"));
        String size = ((TextView) rowView.findViewById(R.id.txt_downloadsize)).getText().toString();
        // Matches, for example, "120.5K / 384.0K " with its trailing space; 384.0K is the whole
        // file, 384 * 1024 = 393216 bytes, the same bound checked on the part file below.
        assertTrue(size, size.matches("\\d+(\\.\\d+)?[KMG]? / 384\\.0K "));

        // Pause from the row: the task stops with part of the file.
        rowView.findViewById(R.id.img_start).performClick();
        // Status 4 is what the store shows after the pause click; waitForStatus fails after 10 s
        // if it never appears.
        DownloadDBTask paused = support.waitForStatus(url, 4, 10000);
        // The engine writes the file under its name plus ".part" until it is whole.
        File partFile = new File(paused.mTaskBase.mLocalUrl + ".part");
        long part = partFile.length();
        DownloadTestSupport.pass(500);
        // Two readings 500 ms apart; an unchanged length shows that the writer stopped.
        assertEquals("nothing more is written while paused", part, partFile.length());
        assertTrue(part > 0 && part < 384 * 1024);

        // Resume from the row: it goes on from there and lands on the downloaded page.
        for (int i = 0; i < 100 && ((DownloadDatasBase.TaskShowUIInfo) downloading.getItem(0)).mStatus.mTaskStatus != 4; i++) {
            DownloadTestSupport.pass(50);
        }
        rowView(downloading, 0).findViewById(R.id.img_start).performClick();
        DownloadDBTask done = support.waitForStatus(url, 2, 40000);
        File file = new File(done.mTaskBase.mLocalUrl);
        // The whole file must equal a fresh fetch of the URL, so a resume that restarted or
        // skipped bytes fails here.
        assertArrayEquals(DownloadTestSupport.fetch(url), Files.readAllBytes(file.toPath()));
        // The downloaded list can refresh later than the store, so it is polled on its own.
        for (int i = 0; i < 100 && downloaded.getDataCount() == 0; i++) {
            DownloadTestSupport.pass(50);
        }
        assertEquals(0, downloading.getDataCount());
        assertEquals(1, downloaded.getDataCount());

        // Delete it on the downloaded page: select, delete, confirm.
        ((ViewPager) activity.findViewById(R.id.main_viewpaper)).setCurrentItem(1);
        activity.findViewById(R.id.img_showselect).performClick();
        downloaded.getView().findViewById(R.id.txt_selectedall).performClick();
        downloaded.getView().findViewById(R.id.txt_delete).performClick();
        DownloadTestSupport.pass(50);
        // The confirmation dialog is a child of the downloaded fragment under this tag; its
        // confirm button starts the delete.
        Fragment confirm = downloaded.getChildFragmentManager().findFragmentByTag("app_downloa_cancel_by_backpress");
        ((CustomDialogFragment) confirm).confirmBtn.performClick();
        // The file and the store entry can go at different times, so the loop waits for both.
        for (int i = 0; i < 100 && (file.exists() || store.findTask(url) != null); i++) {
            DownloadTestSupport.pass(50);
        }
        assertNull(store.findTask(url));
        assertFalse(file.exists());
        assertEquals(0, downloaded.getDataCount());
    }

    @Test
    public void aSeriesEpisodePausedInsideItsSecondSegmentEndsWithEachSegmentWhole() throws Exception {
        // 长安夜话's first episode, whose page the plug-in (loaded as the splash loads it) parses
        // again when the episode is resumed.
        PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
        String page = "http://dxys.example/movie/id/2001/index/1";
        String media = "http://media.videoapp.example/media/2001/1/";
        // Mode 2 with mDownloadUrl set to the playlist, while mInitUrl stays the page URL, which
        // the store is searched by below.
        DownloadTaskBase episode = DownloadTestSupport.episode(page, 2, 24, 241, 1);
        episode.mSource = "dxys";
        episode.mDownloadUrl = media + "index.m3u8";
        StubServer server = StubServer.ensureStarted();
        int pace = server.play.mediaKbps;
        // A rate of 4 makes each 12032-byte segment slow enough that the pause falls inside the
        // second one; the previous rate comes back in finally so later tests are not slowed.
        server.play.mediaKbps = 4;
        DownloadDBTask done;
        try {
            support.queue(episode);
            DownloadHistoryActivity activity = support.start(DownloadHistoryActivity.class, null).get();
            DownloadingHistoryFragment downloading = ((DownloadHistoryMainFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("")).mDownloadingFragment;
            // Paused from its row once the second segment (of 12032 bytes each) has begun.
            for (int i = 0; i < 200 && !(downloading.getDataCount() == 1
                    && ((DownloadDatasBase.TaskShowUIInfo) downloading.getItem(0)).mStatus.mDownloadSize > 12032); i++) {
                DownloadTestSupport.pass(50);
            }
            rowView(downloading, 0).findViewById(R.id.img_start).performClick();
            support.waitForStatus(page, 4, 10000);
            for (int i = 0; i < 100 && ((DownloadDatasBase.TaskShowUIInfo) downloading.getItem(0)).mStatus.mTaskStatus != 4; i++) {
                DownloadTestSupport.pass(50);
            }
            rowView(downloading, 0).findViewById(R.id.img_start).performClick();
            // 30 s leaves room for the slowed rate.
            done = support.waitForStatus(page, 2, 30000);
        } finally {
            server.play.mediaKbps = pace;
        }
        File folder = new File(done.mTaskBase.mLocalUrl).getParentFile();
        // Segment i is saved as "000" + i + ".dat" beside the playlist (0000.dat to 0002.dat) and
        // must equal seg0.ts to seg2.ts as served, so a resumed segment with partial or doubled
        // bytes fails.
        for (int i = 0; i < 3; i++) {
            assertArrayEquals("segment " + i, DownloadTestSupport.fetch(media + "seg" + i + ".ts"),
                    Files.readAllBytes(new File(folder, "000" + i + ".dat").toPath()));
        }
    }

    /** The row as the list draws it. */
    private static View rowView(DownloadFragmentBase page, int position) {
        // Builds a new row view from the adapter's current data instead of reading the one on
        // screen, so no layout pass is needed.
        ListView list = page.mlstDownloaded;
        return list.getAdapter().getView(position, null, list);
    }
}

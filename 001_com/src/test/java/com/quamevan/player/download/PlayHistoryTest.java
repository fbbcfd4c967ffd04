/*
 * Robolectric test of PlayHistoryActivity: three type 1104 history events for the same film are
 * posted, and the screen must then show one row for film28 at episode 2. The store must hold the
 * last position, 125000. The row is then deleted through select-all and delete, after which both
 * the adapter and PlayHistoryDBManager must be empty.
 */
package com.quamevan.player.download;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.player.activity.PlayHistoryActivity;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.PlayHistoryBase;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Job 28, play history: a film played shows on the history screen at the episode played last, and
 * it can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {
    private DownloadTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new DownloadTestSupport(false);
    }

    @After
    public void tearDown() {
        support.close();
    }

    /** The history the player posts while it plays (PlayHistoryUtil.sendPlayHistory). */
    private static PlayHistoryBase played(long stageId, long stageIndex, long playedMs) {
        PlayHistoryBase history = new PlayHistoryBase();
        history.mFilmId = "film28";
        history.mFilmAutoId = 28;
        history.mName = "看过的影片";
        history.mImage_url = "http://videoapp.example/img/28.jpg";
        history.mDownload_url = "http://media.videoapp.example/dl/film.mp4";
        history.mFilm_stage_id = stageId;
        history.mFilm_stage_index = stageIndex;
        history.mFilm_stage_name = "第" + stageIndex + "集";
        history.mFilm_seconds = 600000;
        history.mPlay_seconds = playedMs;
        return history;
    }

    @Test
    public void aPlayedFilmShowsInHistory() throws Exception {
        // Episode 1, then episode 2 twice; the 20 ms passes keep the posts in order, and the last
        // one, with 125000, must replace the 0 posted before it for the same episode.
        EventBus.getDefault().post(new DownloadTaskEvent(1104, played(281, 1, 0)));
        DownloadTestSupport.pass(20);
        EventBus.getDefault().post(new DownloadTaskEvent(1104, played(282, 2, 0)));
        DownloadTestSupport.pass(20);
        EventBus.getDefault().post(new DownloadTaskEvent(1104, played(282, 2, 125000)));

        PlayHistoryActivity activity = support.start(PlayHistoryActivity.class, null).get();
        PlayHistoryFragment screen = (PlayHistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        ListView list = (ListView) screen.getView().findViewById(R.id.lst_playhistory);
        // The list fills after the screen starts, so it is polled up to 100 times 50 ms.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            DownloadTestSupport.pass(50);
        }
        // One row for the film, at the episode played last and where it stopped.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The title is the film name followed by the stage name in brackets; "第2集" shows that
        // episode 2 replaced episode 1 in the film's single row.
        assertEquals("看过的影片[第2集]", ((TextView) row.findViewById(R.id.txt_moviename)).getText().toString());
        // The stored position is read back by film id and must be the last value posted.
        assertEquals(125000, new PlayHistoryDBManager(support.app).getPlayHistory("film28").getPlay_seconds().longValue());

        // Deleted on the screen.
        screen.getView().findViewById(R.id.img_showselect).performClick();
        screen.getView().findViewById(R.id.txt_selectedall).performClick();
        screen.getView().findViewById(R.id.txt_delete).performClick();
        // Polled until the adapter is empty, then the store count must also be zero.
        for (int i = 0; i < 100 && list.getAdapter().getCount() > 0; i++) {
            DownloadTestSupport.pass(50);
        }
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, PlayHistoryDBManager.getCount(support.app));
    }
}

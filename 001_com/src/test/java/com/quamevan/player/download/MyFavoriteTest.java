/*
 * Robolectric test of the favourites screen: two favourites are posted on the default EventBus as
 * type 1504 events before MyFavoriteActivity starts, one is then removed with a type 1510 event,
 * and the other is deleted through the screen's select-all and delete buttons. waitForRows polls
 * the list adapter. The assertions also read MyFavoriteDBManager, so both the screen and the store
 * are checked. The support object is built without starting the server, since nothing here
 * downloads.
 */
package com.quamevan.player.download;

import android.view.View;

import com.quamevan.player.activity.MyFavoriteActivity;
import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job 27, favourites: films favoured from the player show on the favourites screen, newest first;
 * one un-favoured from the player goes, the other is deleted on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteTest {
    private DownloadTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new DownloadTestSupport(false);
    }

    @After
    public void tearDown() {
        support.close();
    }

    /** A favourite as the player posts it (VideoBaseInfoReportUtil.getVideoFavoriteBase). */
    private static MyFavoriteBase favourite(long filmAutoId, String name) {
        MyFavoriteBase favorite = new MyFavoriteBase();
        favorite.mFilmAutoId = filmAutoId;
        favorite.mFilmId = "film" + filmAutoId;
        // The trailing space is part of the name; the assertions expect it back unchanged.
        favorite.mName = name + " ";
        favorite.mPlayStageId = null;
        favorite.mFilmGroupFlag = 0;
        favorite.mInitUrl = "http://videoapp.example/film/" + filmAutoId;
        favorite.mSource = "test";
        favorite.mStatus = 1;
        return favorite;
    }

    @Test
    public void favouritesFromThePlayerShowAndCanBeRemoved() throws Exception {
        EventBus.getDefault().post(new DownloadTaskEvent(1504, favourite(271, "收藏一")));
        // The 20 ms pass orders the two posts in time; the list must show 272, posted last, above
        // 271.
        DownloadTestSupport.pass(20);
        EventBus.getDefault().post(new DownloadTaskEvent(1504, favourite(272, "收藏二")));

        ActivityController<MyFavoriteActivity> controller = support.start(MyFavoriteActivity.class, null);
        MyFavoriteFragment screen = (MyFavoriteFragment) controller.get().getSupportFragmentManager().findFragmentByTag("");
        MyFavoriteAdapter list = waitForRows(screen, 2);
        // Row 0 must be the second favourite and row 1 the first.
        assertEquals("收藏二 ", ((MyFavoriteDB) list.getItem(0)).mFavoriteBase.mName);
        assertEquals("收藏一 ", ((MyFavoriteDB) list.getItem(1)).mFavoriteBase.mName);

        // Un-favoured in the player.
        EventBus.getDefault().post(new DownloadTaskEvent(1510, favourite(271, "收藏一")));
        controller.pause().resume();
        list = waitForRows(screen, 1);
        assertEquals("收藏二 ", ((MyFavoriteDB) list.getItem(0)).mFavoriteBase.mName);

        // Deleted on the screen: select, select all, delete.
        View root = screen.getView();
        root.findViewById(R.id.img_showselect).performClick();
        root.findViewById(R.id.txt_selectedall).performClick();
        root.findViewById(R.id.txt_delete).performClick();
        waitForRows(screen, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_empty).getVisibility());
        // The store count and lookup show the delete reached the database as well as the adapter.
        assertEquals(0, MyFavoriteDBManager.getCount(support.app));
        assertNull(new MyFavoriteDBManager(support.app).findFavorite("film272"));
    }

    private static MyFavoriteAdapter waitForRows(MyFavoriteFragment screen, int rows) throws InterruptedException {
        android.widget.ListView listView = (android.widget.ListView) screen.getView().findViewById(R.id.lst_myfavorite);
        MyFavoriteAdapter adapter = (MyFavoriteAdapter) listView.getAdapter();
        // Up to 100 polls of 50 ms, then one more pass so late updates land before the exact count
        // is asserted.
        for (int i = 0; i < 100 && adapter.getCount() != rows; i++) {
            DownloadTestSupport.pass(50);
        }
        DownloadTestSupport.pass(50);
        assertEquals(rows, adapter.getCount());
        return adapter;
    }
}

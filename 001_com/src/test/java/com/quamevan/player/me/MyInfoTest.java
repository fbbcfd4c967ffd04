/*
 * Starts the app's HomeActivity, turns its ViewPager to the page holding MyInfoFragment, and
 * checks that page against the user database and the download engine. Rows are inserted through
 * DBManagerBase's DaoSession before the tab opens, and the counts and the cache size are then read
 * from the tab's labels. setUp clears DBManagerBase's static session by reflection, so this case's
 * application opens its own database. tearDown destroys the home screen and idles the looper. Slow
 * answers are awaited with bounded sleep-and-idle loops.
 */
package com.quamevan.player.me;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.bean.DownloadHistory;
import com.altevia.player.db.user.bean.MyFavorite;
import com.altevia.player.db.user.bean.PlayHistory;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.activity.WebActivity;
import com.quamevan.player.base.R;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.utils.ShareUtil;
import com.umeng.socialize.ShareAction;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me tab of the home screen, on the user database and the download engine the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    private Context context;
    /**
     * Kept so tearDown can destroy the screen. It stays null when a case fails before opening the
     * tab.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The user database's session is kept for the process; this test's application opens its own.
        Field session = DBManagerBase.class.getDeclaredField("daoSession");
        // The field is private and static, hence setAccessible and a null target in set.
        session.setAccessible(true);
        session.set(null, null);
        com.quamevan.player.TestSuperPlayerAPP.wakeMainPoster();
    }

    @After
    public void tearDown() {
        if (home != null) {
            // Drives the lifecycle to the end, then runs whatever the teardown posted.
            home.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app's home screen and turns to the me tab. */
    private View openMeTab() {
        // Scans the adapter for the me page, checks its title, and jumps to it without scrolling.
        // The idle lets the page's view be created before it is returned.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager pager = home.get().findViewById(com.quamevan.player.R.id.home_view_pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            if (pages.getItem(i) instanceof MyInfoFragment) {
                assertEquals(context.getString(R.string.me_tab), pages.getPageTitle(i));
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return pages.getItem(i).getView();
            }
        }
        throw new AssertionError("no me tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a finished download row (status 2). The auto id comes from the film id's hash, so two
     * rows for one film share it. For example, f1 gives the same number on both of its rows below.
     */
    private static DownloadHistory download(String filmId, int taskMode, String localUrl) {
        DownloadHistory d = new DownloadHistory();
        d.setFilm_id(filmId);
        d.setFilm_auto_id((long) filmId.hashCode());
        d.setInit_url("http://media.videoapp.example/dl/" + filmId + ".mp4");
        d.setLocal_url(localUrl);
        d.setTask_mode(taskMode);
        d.setTask_status(2);
        return d;
    }

    @Test
    public void showsTheCountsOfTheDatabases() {
        DaoSession db = DBManagerBase.getSession(context);
        for (String film : new String[]{"f1", "f2"}) {
            MyFavorite favorite = new MyFavorite();
            favorite.setFilm_id(film);
            favorite.setName(film);
            db.getMyFavoriteDao().insert(favorite);
        }
        // Three play-history rows, each for a different film, stamped with the current time.
        for (String film : new String[]{"f1", "f2", "f3"}) {
            PlayHistory history = new PlayHistory();
            history.setFilm_id(film);
            history.setFilm_stage_index(1L);
            history.setPlay_time(System.currentTimeMillis());
            db.getPlayHistoryDao().insert(history);
        }
        // Two episodes of one film count once; a play cache is no download.
        db.getDownloadHistoryDao().insert(download("f1", 0, null));
        db.getDownloadHistoryDao().insert(download("f1", 0, null));
        // f1 twice in mode 0 and f4 in mode 1 give a download count of 1.
        db.getDownloadHistoryDao().insert(download("f4", 1, null));

        View me = openMeTab();

        assertEquals("我的收藏 (2)", text(me, R.id.txt_my_favorite));
        assertEquals("观看历史 (3)", text(me, R.id.txt_play_history));
        assertEquals("下载中心 (1)", text(me, R.id.txt_downloadcenter));
    }

    @Test
    public void cleanUpEmptiesThePlayCacheAndTheSizeShownDrops() throws Exception {
        // Writes one 2048-byte segment under the app cache's play/f5 folder, and records it as a
        // mode-1 row whose local path points at that folder.
        File cache = new File(context.getCacheDir(), "play/f5");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "seg0.ts"))) {
            out.write(new byte[2048]);
        }
        DBManagerBase.getSession(context).getDownloadHistoryDao().insert(download("f5", 1, cache.getPath()));

        // The tab asks the engine for its play cache (1301) and shows the size it answers (1302).
        View me = openMeTab();
        TextView size = me.findViewById(R.id.tv_cache);
        // The label gains a parenthesized size only after the engine answers. This loop waits up
        // to 200 rounds of 10 ms for it.
        for (int i = 0; i < 200 && !size.getText().toString().contains("("); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 2048 bytes are shown as 2.00KB.
        assertEquals("清除缓存(2.00KB)", size.getText().toString());

        size.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the size label opens a confirmation dialog, found by its tag in the activity's
        // fragment manager, that repeats the same size.
        CustomDialogFragment confirm = (CustomDialogFragment) home.get().getSupportFragmentManager()
                .findFragmentByTag("setting_delete_dialogfragment");
        assertEquals("确定要清除缓存(2.00KB)吗？", confirm.getContent().toString());
        confirm.confirmBtn.performClick();
        // Waits in the same way until the label reports zero bytes.
        for (int i = 0; i < 200 && !size.getText().toString().equals("清除缓存(0.0B)"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("清除缓存(0.0B)", size.getText().toString());
        // Clearing removes both the folder on disk and the mode-1 row.
        assertFalse(cache.exists());
        assertEquals(0, DBManagerBase.getSession(context).getDownloadHistoryDao().count());
    }

    @Test
    public void sharesTheAppsLinkAndOpensTheHelpPage() {
        View me = openMeTab();

        me.findViewById(R.id.bt_share_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last share records its link and title, and those are compared with the app's share
        // link and the share_app_title string.
        ShareAction.LastShare last = ShareAction.lastShare();
        assertEquals("http://app.example/WMSuperPlayer_android_code.html", last.url);
        assertEquals(context.getString(R.string.share_app_title), last.title);
        // A share puts the share badge away for seven days.
        assertFalse(ShareUtil.isOverdueNonShare());

        me.findViewById(R.id.rl_my_help).performClick();
        // The help item starts WebActivity with the help page in its url extra.
        Intent help = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://app.example/help/wmplayer_mobile_help.htm", help.getStringExtra("url"));
        me.findViewById(R.id.rl_my_disclaimer).performClick();
        // Only the end of the class name is compared for the disclaimer screen.
        assertTrue(shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName().endsWith("DisclaimerActivity"));
    }
}

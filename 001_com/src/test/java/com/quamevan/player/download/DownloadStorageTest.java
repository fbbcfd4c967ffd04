package com.quamevan.player.download;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.quamevan.player.activity.DownloadHistoryActivity;
import com.quamevan.player.common.States;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.SettingStorage;
import com.quamevan.player.download.view.NoSpaceDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 26, where downloads are kept: too little free space brings the code's notice up on the
 * download centre, and a card taken out under the chosen cache folder moves the cache, and the
 * engine's downloads, to storage still there.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStorageTest {
    private DownloadTestSupport support;
    private final List<SettingStorage> storageEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = new DownloadTestSupport();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ShadowStatFs.reset();
        support.close();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onStorage(SettingStorage event) {
        storageEvents.add(event);
    }

    @Test
    public void tooLittleFreeSpaceShowsTheNotice() throws Exception {
        // No notice is up (one shown earlier in this process is gone), and only 4 MB are free where
        // the app keeps its files, under the engine's 100 MB minimum.
        States.setIsCleanDilogShowing(false);
        ShadowStatFs.registerStats(support.app.getFilesDir().getAbsolutePath(), 100000, 1000, 1000);
        DownloadHistoryActivity centre = support.start(DownloadHistoryActivity.class, null).get();
        DownloadHistoryMainFragment main = (DownloadHistoryMainFragment) centre.getSupportFragmentManager().findFragmentByTag("");

        support.queue(DownloadTestSupport.episode(DownloadTestSupport.MEDIA + "film.mp4?ep=26", 0, 26, 261, 1));
        NoSpaceDialog notice = null;
        for (int i = 0; i < 200 && notice == null; i++) {
            DownloadTestSupport.pass(50);
            notice = (NoSpaceDialog) main.getChildFragmentManager().findFragmentByTag("clean_dialogfragment");
        }
        assertNotNull("the notice shows", notice);
        String text = notice.getContent().toString();
        assertTrue(text, text.contains(CacheSettingUtil.getFormatSize(1000L * ShadowStatFs.BLOCK_SIZE)));

        // "Don't prompt again" is kept, and the notice goes.
        notice.getCheckBtn().setChecked(true);
        assertTrue(CacheSettingUtil.getIsNotPromptAnymore(support.app));
        notice.dismiss();
        DownloadTestSupport.pass(50);
        assertNull(main.getChildFragmentManager().findFragmentByTag("clean_dialogfragment"));
    }

    @Test
    public void cardTakenOutMovesTheCache() throws Exception {
        shadowOf(support.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cache was chosen on a card that is gone now.
        new CacheSettingUtil(support.app).setPathForCache(support.app,
                "/storage/sdcard1/Android/data/com.quamevan.player/files/DataSuperPlayerCache/", "/storage/sdcard1");

        Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1"));
        for (android.content.BroadcastReceiver receiver : shadowOf(support.app).getReceiversForIntent(eject)) {
            receiver.onReceive(support.app, eject);
        }

        assertEquals(support.app.getString(R.string.sd_card_has_pulled_out), ShadowToast.getTextOfLatestToast());
        CacheSettingUtil.SettingPath path = CacheSettingUtil.getStoragePathInSP2(support.app);
        assertFalse(path.mFullPath.startsWith("/storage/sdcard1"));
        assertTrue(path.mFullPath, new File(path.mDiskPath).isDirectory());
        assertEquals(path.mFullPath, DownloadMainManager.getSavePath());
        assertEquals(1, storageEvents.size());
        assertEquals(1411, storageEvents.get(0).mMsgType);
    }
}

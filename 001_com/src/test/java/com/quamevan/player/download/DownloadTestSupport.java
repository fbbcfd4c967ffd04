package com.quamevan.player.download;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.paly.download_base.DownloadDBManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the download tests share: the stand-in server, downloads allowed off Wi-Fi, a recorder of
 * the engine's events, the episodes the cache screen queues (1014), and waiting for the store.
 */
public class DownloadTestSupport {
    static final String MEDIA = "http://media.videoapp.example/dl/";

    final Application app = RuntimeEnvironment.getApplication();
    final List<DownloadTaskEvent> events = new ArrayList<>();
    private final List<Throwable> crashes = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    DownloadTestSupport() throws Exception {
        this(true);
    }

    DownloadTestSupport(boolean withServer) throws Exception {
        clockAt = System.nanoTime();
        if (withServer) {
            StubServer.ensureStarted();
        }
        CacheSettingUtil.setAllowNonWifiInSP(app, true);
        // The user database's session is kept for the process, but Robolectric closes the
        // databases after each test: this test's application opens its own.
        Field session = DBManagerBase.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, null);
        // An engine thread that throws must fail the test, not end the JVM through the app's handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        EventBus.getDefault().register(this);
        com.quamevan.player.TestSuperPlayerAPP.wakeMainPoster();
    }

    /** Starts a screen, which close() ends, so that it hears no events of later tests. */
    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller;
    }

    void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("engine thread crashed", crashes.isEmpty() ? null : crashes.get(0));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(DownloadTaskEvent event) {
        synchronized (events) {
            events.add(event);
        }
    }

    List<TaskStatus> statuses(int type, long autoId) {
        List<TaskStatus> list = new ArrayList<>();
        synchronized (events) {
            for (DownloadTaskEvent e : events) {
                if (e.mMsgType == type && e.mMsgData instanceof TaskStatus && ((TaskStatus) e.mMsgData).mAutoId == autoId) {
                    list.add((TaskStatus) e.mMsgData);
                }
            }
        }
        return list;
    }

    /** An episode as the cache screen queues it (VideoCacheFragment.download). */
    static DownloadTaskBase episode(String url, int taskMode, long filmAutoId, long stageId, long stageIndex) {
        DownloadTaskBase task = new DownloadTaskBase();
        task.mSource = "test";
        task.mInitUrl = url;
        task.mDownloadUrl = url;
        task.mFilm_id = "film" + filmAutoId;
        task.mFilm_auto_id = filmAutoId;
        task.mFilm_stage_auto_id = stageId;
        task.mFilm_stage_index = stageIndex;
        task.mFilm_stage_name = "第" + stageIndex + "集";
        task.mName = "测试影片" + filmAutoId;
        task.mStatus = new TaskStatus();
        task.mStatus.mTaskStatus = 1;
        task.mTaskMode = taskMode;
        return task;
    }

    void queue(DownloadTaskBase task) {
        EventBus.getDefault().post(new DownloadTaskEvent(1014, task));
    }

    /** The stored download of the URL once its status is the one wanted. */
    DownloadDBTask waitForStatus(String initUrl, int status, long timeoutMs) throws InterruptedException {
        DownloadDBManager store = new DownloadDBManager(app);
        long end = System.currentTimeMillis() + timeoutMs;
        DownloadDBTask task = null;
        while (System.currentTimeMillis() < end) {
            task = store.findTask(initUrl);
            if (task != null && task.mTaskBase.mStatus.mTaskStatus == status) {
                return task;
            }
            pass(50);
        }
        fail("download of " + initUrl + " is " + (task == null ? "not stored" : "in status " + task.mTaskBase.mStatus.mTaskStatus));
        return null;
    }

    /** The wall time (System.nanoTime) up to which Robolectric's clock has been moved. */
    private static long clockAt;

    /**
     * Lets the time pass, on the clock too: the engine's timers (Handler posts) and the main thread's
     * work run on Robolectric's clock, which stands still unless moved. The clock is moved by the
     * wall time gone since it was last moved, so it keeps up with the stand-in server, which paces
     * its replies by the wall clock, also when a busy machine makes each pass take longer.
     */
    static void pass(long ms) throws InterruptedException {
        Thread.sleep(ms);
        long now = System.nanoTime();
        long gone = clockAt == 0 ? ms : Math.max(ms, (now - clockAt) / 1_000_000);
        clockAt = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gone));
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}

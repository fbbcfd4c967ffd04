/*
 * Runs two casting flows end to end under Robolectric: a downloaded film chosen from the
 * downloaded page, and an online film chosen from the player. Each flow opens the device picker,
 * chooses the one renderer, and then checks what that renderer reports through cybergarage's
 * MediaController. Discovery, the renderer's replies and the control screen's polling happen off
 * the main thread, so the tests poll with waitFor, which also advances the main looper's clock.
 * Every activity is started through start, so tearDown can back out of control screens and destroy
 * them all. tearDown then resets the shared singletons: the database session, the control point,
 * sticky events and the selected device.
 */
package com.quamevan.player.app_clink.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamevan.player.activity.CLinkControlActivity;
import com.quamevan.player.activity.DownloadHistoryActivity;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.app_clink.R;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.download.DownloadedHistoryFragment;
import com.quamevan.player.filter.BrowseTests;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.paly.download_base.DownloadDBManager;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 40: the control screen that choosing a renderer in the picker opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric gives each test a fresh Application; every system service and database lookup
     * here goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by start, in start order, so tearDown can close them all.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The user database's session is kept for the process, but each test has an application
        // of its own.
        Field session = DBManagerBase.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        // The static session is set to null so the next database access builds one on this test's
        // application.
        session.set(null, null);
        // Loads the bundled films the tests refer to by id, such as 7 and 8.
        BrowseTests.installBundledFilms();
        // The start screen has started the control point already.
        ControlPointWrap.getInstance().stop();
        // Stopped and started again so each test begins with a freshly found renderer.
        ControlPointWrap.getInstance().start();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            // Only control screens still open are backed out of; other screens are just destroyed.
            if (screen.get() instanceof CLinkControlActivity && !screen.get().isFinishing()) {
                // Back ends the screen's polling of the renderer, which would go on posting to
                // the next test's screen.
                screen.get().onBackPressed();
                waitFor(screen.get()::isFinishing);
            }
            // Screens are destroyed in the order they were started.
            screen.pause().stop().destroy();
        }
        // Runs whatever the destruction posted before the shared singletons are reset.
        idle();
        // A sticky PlayVideoEvent left here would be delivered to the next test's player.
        EventBus.getDefault().removeAllStickyEvents();
        ControlPointWrap.getInstance().stopPlay();
        ControlPointWrap.getInstance().stop();
        // The picker marks the selected device, so a leftover choice would change what the next
        // test's picker shows.
        DLNAContainer.getInstance().setSelectedDevice(null);
    }

    @Test
    public void downloadedFilmIsServedToTheRendererByTheEmbeddedServer() throws Exception {
        // 深空信号 (film 7 of the bundled data), downloaded.
        File film = tmp.newFile("深空信号.mp4");
        byte[] content = "the downloaded film".getBytes(StandardCharsets.UTF_8);
        Files.write(film.toPath(), content);
        // A download record pointing at the temp file and carrying the bundled film's ids, so the
        // downloaded page lists it under that film.
        DownloadTaskBase task = new DownloadTaskBase();
        task.mInitUrl = "http://files.example/movies/m1005.mp4";
        task.mDownloadUrl = task.mInitUrl;
        task.mLocalUrl = film.getAbsolutePath();
        task.mName = "深空信号";
        task.mSource = "示例下载";
        task.mFilm_id = "m1005";
        task.mFilm_auto_id = 7;
        task.mStatus.mTaskStatus = 2;
        // Saved before the activity starts so the downloaded page can load it.
        new DownloadDBManager(app).saveNewTask2DB(task);

        // The cast button of its row on the downloaded page opens the picker.
        DownloadHistoryActivity centre = start(DownloadHistoryActivity.class, null);
        // The fragment tagged with an empty string hosts the picker in its child manager, so
        // chooseRenderer searches there.
        Fragment main = centre.getSupportFragmentManager().findFragmentByTag("");
        ((ViewPager) centre.findViewById(R.id.main_viewpaper)).setCurrentItem(1);
        // Page index 1 is the downloaded list; idling lets the pager create that page.
        idle();
        DownloadedHistoryFragment downloaded = null;
        // The page is found by type among all fragments; if several matched, the last one would
        // win.
        for (Fragment page : centre.getSupportFragmentManager().getFragments()) {
            if (page instanceof DownloadedHistoryFragment) {
                downloaded = (DownloadedHistoryFragment) page;
            }
        }
        final DownloadedHistoryFragment page = downloaded;
        // The list loads asynchronously, so the test waits until it holds the single saved row.
        waitFor(() -> page.getDataCount() == 1);
        ListView rows = page.mlstDownloaded;
        // Builds a fresh row view for position 0 and clicks its cast icon, which opens the picker
        // under the main fragment.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_clink).performClick();
        CLinkControlActivity control = chooseRenderer(main);

        // The control screen hands the renderer the embedded server's URL of the file.
        Device tv = DLNAContainer.getInstance().getSelectedDevice();
        // Waits until the selected renderer reports PLAYING; the URI it holds must then point at
        // this host's embedded server and return the file's bytes.
        waitFor(() -> "PLAYING".equals(state(tv)));
        String uri = mediaInfo(tv).currentUri;
        assertTrue(uri, uri.startsWith("http://" + ControlPointWrap.getLocalIPAddr() + ":"));
        try (InputStream in = new URL(uri).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
        assertEquals("深空信号", text(control, R.id.txt_movie_name));
        assertEquals("Living Room TV", text(control, R.id.txt_device_name));
    }

    @Test
    public void filmCastFromThePlayerIsPlayedPausedSeekedAndTurnedUpOnTheRenderer() throws Exception {
        StubServer.ensureStarted();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes ConnectivityManager report a connected Wi-Fi network to every caller in this test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // 长安夜话 (film 8 of the bundled data) plays in the player.
        EventBus.getDefault().postSticky(new PlayVideoEvent(false, null, 8L, null, null, null, false));
        // The player reads the sticky event posted above to learn which film to play.
        VideoPlayActivity player = start(VideoPlayActivity.class, null);
        waitFor(() -> copyright(player) != null && copyright(player).getView() != null);
        copyright(player).getView().findViewById(R.id.confirm_tv).performClick();
        IjkVideoView video = player.findViewById(R.id.video_play_super_player).findViewById(R.id.video_view);
        waitFor(video::isPlaying);

        // Its cast button opens the picker; the renderer chosen is handed the film's URL.
        player.findViewById(R.id.mediacontroller_clink_screen).performClick();
        // The picker is a child of the fragment in R.id.container, so it is looked up there after
        // idling.
        Fragment playScreen = player.getSupportFragmentManager().findFragmentById(R.id.container);
        idle();
        // The URL the picker will hand over is read before the choice, so it can be compared with
        // what the renderer receives.
        String url = ((DevicesFragment) playScreen.getChildFragmentManager().findFragmentByTag("CLink_Devices"))
                .getInputData().getPlayUrl();
        assertTrue(url, url.startsWith("http://"));
        CLinkControlActivity control = chooseRenderer(playScreen);
        Device tv = DLNAContainer.getInstance().getSelectedDevice();
        waitFor(() -> "PLAYING".equals(state(tv)));
        assertEquals(url, mediaInfo(tv).currentUri);
        assertEquals("长安夜话[第1集]", text(control, R.id.txt_movie_name));
        // The screen follows the renderer: the film's length, then its position.
        SeekBar progress = control.findViewById(R.id.sb_play_progress);
        // Progress above 1 means a position update has arrived after the length; the bar's units
        // are seconds.
        waitFor(() -> progress.getProgress() > 1);
        assertEquals("00:10:00", text(control, R.id.txt_total_time));

        // Pause and play.
        control.findViewById(R.id.img_play_control).performClick();
        // Each click toggles; both the renderer's state and the status text must change before the
        // next click.
        waitFor(() -> "PAUSED_PLAYBACK".equals(state(tv)) && "已暂停".equals(text(control, R.id.txt_link_status)));
        control.findViewById(R.id.img_play_control).performClick();
        waitFor(() -> "PLAYING".equals(state(tv)) && "正在播放".equals(text(control, R.id.txt_link_status)));

        // A drag of the progress bar to 5:00 seeks there.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(progress).getOnSeekBarChangeListener();
        // The start and stop calls bracket setProgress as a real touch would; with second units,
        // 300 is 5:00.
        drag.onStartTrackingTouch(progress);
        progress.setProgress(300);
        drag.onStopTrackingTouch(progress);
        // The renderer's position must reach 300 s and the bar must move past it, so the screen
        // kept polling after the seek.
        waitFor(() -> position(tv) >= 300 && progress.getProgress() > 300);
        assertTrue(text(control, R.id.txt_cur_time), text(control, R.id.txt_cur_time).startsWith("00:05:"));

        // The volume bar shows the renderer's volume; the phone's volume key turns it up by a tenth.
        SeekBar volume = control.findViewById(R.id.sb_voice);
        // The bar's max is 100 and the renderer starts at 50; one volume-up key raises it by 10 to
        // 60, which is checked on both the renderer and the bar.
        waitFor(() -> volume.getMax() == 100 && volume.getProgress() == 50);
        control.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor(() -> "60".equals(new MediaController().getVolume(tv)) && volume.getProgress() == 60);

        // The next episode's page is parsed and its URL handed to the renderer.
        control.findViewById(R.id.img_play_next).performClick();
        // The next episode's URL differs only in its path, /2001/1/ becoming /2001/2/.
        waitFor(() -> "长安夜话[第2集]".equals(text(control, R.id.txt_movie_name)) && "PLAYING".equals(state(tv)));
        assertTrue(url, url.contains("/2001/1/"));
        assertEquals(url.replace("/2001/1/", "/2001/2/"), mediaInfo(tv).currentUri);

        // Back stops the renderer and closes the screen.
        control.findViewById(R.id.img_back).performClick();
        // The back icon must stop the renderer and finish the screen, which leaves tearDown
        // nothing to back out of.
        waitFor(() -> "STOPPED".equals(state(tv)) && control.isFinishing());
    }

    /** Chooses the renderer in the picker opened under host; the control screen it opens. */
    private CLinkControlActivity chooseRenderer(Fragment host) throws Exception {
        // Runs pending work so the picker and its view exist.
        idle();
        DevicesFragment picker = (DevicesFragment) host.getChildFragmentManager().findFragmentByTag("CLink_Devices");
        ListView list = picker.getView().findViewById(R.id.lst_devices);
        // Waits for discovery to list exactly the one renderer, then clicks row 0.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // control activity from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CLinkControlActivity.class.getName(), intent.getComponent().getClassName());
        return start(CLinkControlActivity.class, intent);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String state(Device dev) {
        MediaController controller = new MediaController();
        // TransportInfo is an inner class and needs an enclosing MediaController; the result is
        // the renderer's state string, such as PLAYING or STOPPED.
        return controller.getTransportState(dev, controller.new TransportInfo());
    }

    /** The renderer's position in seconds. */
    private static int position(Device dev) {
        // Expects three colon-separated fields; 00:05:02 gives 0*3600 + 5*60 + 2 = 302. Any other
        // format throws.
        String[] hms = new MediaController().getPositionInfo(dev).split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    private static Fragment copyright(VideoPlayActivity player) {
        // Null until the player has added the dialog.
        return player.getSupportFragmentManager().findFragmentByTag("CopyRight");
    }

    private static MediaController.MediaInfo mediaInfo(Device dev) {
        MediaController controller = new MediaController();
        MediaController.MediaInfo info = controller.new MediaInfo();
        // getMediaInfo fills info in place; its currentUri is the address the renderer was given.
        controller.getMediaInfo(dev, info);
        return info;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, the clock moving on, until the condition holds; fails after 30 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the main looper's clock by 50 ms, running delayed posts such as
            // the screen's polling, then sleeps 20 ms of real time for background threads; it
            // gives up after 30 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}

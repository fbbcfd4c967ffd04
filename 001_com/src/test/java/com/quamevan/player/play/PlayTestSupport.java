package com.quamevan.player.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.play.widget.SuperPlayer;
import com.quamevan.player.updatedb.ExtractLocalDB;
import com.quamevan.player.updatedb.UpdateDBBase;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the play screen's tests share: the stand-in server, Wi-Fi, the bundled films installed as
 * the splash installs them, the play screen opened as a film's click opens it, and waiting while
 * the main looper and the clock run.
 */
final class PlayTestSupport {
    /** Rows of the bundled data (001_com/src/main/db/filmscrapy.sql). */
    static final long SERIES_DXYS = 8;      // 长安夜话, 6 episodes, source dxys (movie 2001)
    static final long SERIES_OTHER = 9;     // the same series from 示例视频
    static final long MOVIE_DXYS = 1;       // 星海迷航, source dxys (movie 1001)
    static final long MOVIE_DOWNLOAD = 7;   // 深空信号, source 示例下载: a file the download engine fetches

    private PlayTestSupport() {
    }

    static StubServer server() throws IOException {
        StubServer server = StubServer.ensureStarted();
        server.play.detailInfoError = null;
        return server;
    }

    static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Unpacks the bundled film data where the app keeps its film database, and lets the user
     * database (history, favourites) start empty: its session, a static of the shared test JVM,
     * would keep the rows of an earlier test.
     */
    static void installBundledFilms() throws Exception {
        Field userSession = DBManagerBase.class.getDeclaredField("daoSession");
        userSession.setAccessible(true);
        userSession.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        ExtractLocalDB extract = new ExtractLocalDB(context, UpdateDBBase.getDestDBPath(context));
        assertTrue(extract.extracLocal2File(extract.getRawLocalDB(), extract.getDestDBPath()));
        FilmDBUtil.resetSession(context);
    }

    /**
     * From the start: home's chosen feed, where a click on the film posts the sticky PlayVideoEvent
     * and starts UtilBase.getPlayActivityClass(); the play screen is then opened with that intent.
     */
    static ActivityController<VideoPlayActivity> openFromHome(String name) throws InterruptedException {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View root = home.get().getWindow().getDecorView();
        waitUntil("the film in the feed", () -> withText(root, 0, name) != null, 30);
        View item = withText(root, 0, name);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent[] started = new Intent[1];
        waitUntil("the play screen's start", () -> (started[0] = shadowOf(home.get()).getNextStartedActivity()) != null, 10);
        home.pause().stop().destroy();
        assertEquals(VideoPlayActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayActivity.class, started[0]).setup();
    }

    /** As a click on a film does: the sticky PlayVideoEvent, then the play screen. */
    static ActivityController<VideoPlayActivity> openPlayer(long filmRowId) {
        EventBus.getDefault().postSticky(new PlayVideoEvent(false, null, filmRowId, null, null, null, false));
        return Robolectric.buildActivity(VideoPlayActivity.class).setup();
    }

    /** Agrees to the source's copyright notice the screen asks about before a film's first play. */
    static void agreeCopyright(VideoPlayActivity activity) throws InterruptedException {
        waitUntil("the copyright notice", () -> copyright(activity) != null && copyright(activity).getView() != null, 30);
        copyright(activity).getView().findViewById(R.id.confirm_tv).performClick();
    }

    private static Fragment copyright(VideoPlayActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("CopyRight");
    }

    static void close(ActivityController<?> controller) {
        if (controller != null) {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    static SuperPlayer player(Activity activity) {
        return activity.findViewById(R.id.video_play_super_player);
    }

    static boolean playing(Activity activity) {
        return player(activity).videoView.isPlaying();
    }

    /** Runs the main looper, the clock going with it, until condition holds. */
    static void waitUntil(String what, BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets the screen run for millis of its clock. */
    static void idle(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The first view under root with this id (0: any) whose text is text. */
    static TextView withText(View root, int id, String text) {
        if ((id == 0 || root.getId() == id) && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap: the screens act only on buttons the user pressed. */
    static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** The TJ reports the server received on path whose logs hold text. */
    static long reports(StubServer server, String path, String text) {
        return server.reports(path).stream().filter(r -> r.get("logs") != null && r.get("logs").contains(text)).count();
    }

    /** The texts shown under view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity.getWindow().getDecorView())) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }
}

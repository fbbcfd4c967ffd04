/*
 * Tests ShareUtil's reminder clock, which is kept from the last saved share time, then the share
 * settings fetched from StubServer and cached in the static ShareUtil.shareBaseEvent, then the tip
 * that ShareRecUtil shows before a film plays. Each network test sets that static to null first,
 * so it fetches the settings again instead of reusing a copy left by an earlier test in the same
 * JVM. The tip tests unpack the bundled film database and call check(), which runs the main looper
 * until the tip's dialog fragment appears. Each test counts the play callbacks the tip hands back
 * as it is refused, shared or skipped.
 */
package com.quamevan.player.me;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.recommend.sharerec.ShareRecUtil;
import com.quamevan.player.recommend.sharerec.ShareTipClickListener;
import com.quamevan.player.updatedb.UpdateDBBase;
import com.quamevan.player.utils.ShareUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareBadgeComesBackSevenDaysAfterTheLastShare() {
        // In this test's fresh application no share time has been saved yet, so the non-share
        // already counts as overdue.
        assertTrue(ShareUtil.isOverdueNonShare());
        long now = System.currentTimeMillis();
        ShareUtil.saveTime(now);
        assertFalse(ShareUtil.isOverdueNonShare());
        // Six days back is 518,400,000 ms, which is still inside the seven days, so the badge
        // stays hidden. The L suffix makes the product a long.
        ShareUtil.saveTime(now - 6 * 24 * 3600 * 1000L);
        assertFalse(ShareUtil.isOverdueNonShare());
        // Eight days back is 691,200,000 ms, which is past the seven days, so isOverdueNonShare is
        // true again.
        ShareUtil.saveTime(now - 8 * 24 * 3600 * 1000L);
        assertTrue(ShareUtil.isOverdueNonShare());
    }

    @Test
    public void filmShareCarriesTheLinkFromTheShareSettings() throws Exception {
        StubServer.ensureStarted();
        // With the cache cleared, getShareEvens has to fetch the settings. The identity check
        // below shows that the object it returns is the one it stored in the static.
        ShareUtil.shareBaseEvent = null;
        ShareUtil.ShareEvent settings = ShareUtil.getShareEvens();
        assertNotNull(settings);
        assertTrue(settings == ShareUtil.shareBaseEvent);
        // These are the values StubServer serves: the app page link, the tip switched on and an
        // interval of 3.
        assertEquals("http://app.example/WMSuperPlayer_android_code.html", settings.getShare_url());
        assertTrue(settings.getPlay_rec_tip_enabled());
        assertEquals(Long.valueOf(3), settings.getPlay_rec_successed_interval());

        // The film share copies the link, title and description from the app-level settings and
        // sets only a film title of its own. No film description is set.
        final ShareUtil.ShareEvent film = new ShareUtil.ShareEvent();
        film.setShare_url(settings.getShare_url());
        film.setShare_app_tile(settings.getShare_app_tile());
        film.setShare_app_desc(settings.getShare_app_desc());
        film.setShare_film_tile("Film A");
        final List<SHARE_MEDIA> results = new ArrayList<>();
        // Only onResult records anything, so results holds one platform per completed share.
        final UMShareListener listener = new UMShareListener() {
            public void onStart(SHARE_MEDIA p) {
            }

            public void onResult(SHARE_MEDIA p) {
                results.add(p);
            }

            public void onError(SHARE_MEDIA p, Throwable t) {
            }

            public void onCancel(SHARE_MEDIA p) {
            }
        };
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback given to shareAddButton shares the film on whichever media is chosen. The
        // assertions below show that QQ is the one taken here.
        ShareUtil.shareAddButton(activity, activity, (platform, media) ->
                ShareUtil.shareMovie(activity, activity, film, listener, media));
        // Running the main looper lets the posted share work and the listener's callback finish
        // before lastShare is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShareAction.LastShare last = ShareAction.lastShare();
        assertEquals(SHARE_MEDIA.QQ, last.platform);
        assertEquals("http://app.example/WMSuperPlayer_android_code.html", last.url);
        assertEquals("Film A", last.title);
        // No text of the film's own: the app's.
        assertEquals(settings.getShare_app_desc(), last.description);
        // Exactly one completed share reached the listener.
        assertEquals(1, results.size());
    }

    /**
     * The tag under which ShareRecUtil adds its tip dialog. check() polls the fragment manager for
     * it.
     */
    private static final String SHARE_DIALOG = "REC_RESOURCE_PLAY_GUIDE_SHARE_DIALOG";

    /** The bundled film data in place of the app's database, as the splash leaves it. */
    private static void installFilmData(Context context) throws Exception {
        // This sets FilmDBUtil's static session to null through reflection. The next access then
        // opens the database file placed below, not a session kept from an earlier test.
        Field session = FilmDBUtil.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, null);
        String archive = FileFunction.getSharedDBPath(context, com.quamevan.player.base.R.raw.filmscrapy_db);
        ArrayList<String> out = new ArrayList<>();
        // decompressfor7Z returns 0 on success and puts the paths it extracted into out. The first
        // of these is moved to the app's film database path.
        assertEquals(0, FileFunction.decompressfor7Z(context, archive, 0, new File(context.getFilesDir(), "tmp_db").getPath(), out, null));
        File db = new File(UpdateDBBase.getDestDBPath(context));
        // The parent directory is created first because renameTo fails when it is missing.
        db.getParentFile().mkdirs();
        assertTrue(new File(out.get(0)).renameTo(db));
    }

    /** Asks before playing a film; the share dialog when it shows, else null. */
    private static CustomDialogFragment check(FragmentActivity activity, ShareTipClickListener play) throws Exception {
        FragmentManager fm = activity.getSupportFragmentManager();
        ShareRecUtil.Companion.checkSharedRec(new SoftReference<Activity>(activity), new SoftReference<>(fm), "1", play);
        // Polls up to 200 rounds, running the looper and sleeping 10 ms each time. It stops as
        // soon as the tagged dialog exists. A null result means no tip was shown.
        for (int i = 0; i < 200 && fm.findFragmentByTag(SHARE_DIALOG) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (CustomDialogFragment) fm.findFragmentByTag(SHARE_DIALOG);
    }

    @Test
    public void shareToPlayTipFollowsItsIntervals() throws Exception {
        StubServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        installFilmData(context);
        PackageInfo qq = new PackageInfo();
        // Adds a package of this name to Robolectric's package manager before the tip is checked.
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(context.getPackageManager()).installPackage(qq);
        ShareUtil.shareBaseEvent = null;
        final AtomicInteger plays = new AtomicInteger();
        // Every play the tip allows increments this counter, so its value counts the plays so far.
        ShareTipClickListener play = plays::incrementAndGet;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Never asked before: the tip shows; refusing plays the film.
        CustomDialogFragment dialog = check(activity, play);
        assertNotNull(dialog);
        assertEquals("分享给好友后即可观看本片", dialog.getContent().toString());
        // Refusing the tip lets the film play, so the count goes from 0 to 1.
        dialog.ignoreBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, plays.get());

        // Refused less than the server's one day ago: the film plays at once.
        assertNull(check(activity, play));
        // No dialog appeared, but the film was still played, which is the second play.
        assertEquals(2, plays.get());

        // Refused two days ago: the tip is back; sharing reaches the share stand-in, then plays.
        ShareRecUtil.Companion.updateShareRecTime("refuseShare", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        dialog = check(activity, play);
        assertNotNull(dialog);
        // Confirming runs the share with the link from the settings, then plays the film, which is
        // the third play.
        dialog.confirmBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareAction.LastShare last = ShareAction.lastShare();
        assertEquals("http://app.example/WMSuperPlayer_android_code.html", last.url);
        assertNotNull(last.title);
        // The share and the play after it both happened on this confirm.
        assertEquals(3, plays.get());

        // Shared just now: no tip for the server's three days.
        assertNull(check(activity, play));
        // The fourth play comes at once because the share just made falls inside the three-day
        // interval.
        assertEquals(4, plays.get());
    }

    @Test
    public void withoutTheShareSettingsTheFilmPlaysAtOnce() throws Exception {
        StubServer server = StubServer.ensureStarted();
        // While this flag is set, the server fails the share settings request. The finally block
        // clears it because the same server runs for later tests.
        server.shareSettingsDown = true;
        try {
            ShareUtil.shareBaseEvent = null;
            final AtomicInteger plays = new AtomicInteger();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // The play can come only after check gives up, so the loop polls up to 500 more rounds
            // of 10 ms for it.
            assertNull(check(activity, plays::incrementAndGet));
            for (int i = 0; i < 500 && plays.get() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(1, plays.get());
        } finally {
            server.shareSettingsDown = false;
        }
    }
}

/*
 * Robolectric tests that run the splash UpdateDBActivity against a local StubServer and then check
 * the installed film database. setUp resets the server's settings and clears the static
 * UpdateDBManager instance and FilmDBUtil session; runSplash builds the splash and polls until it
 * starts HomeActivity or time runs out. The update tests run the splash twice: once to install
 * version 1, then, after clearing the manager and waiting out the cached version check, against a
 * version 2 archive that newerArchive builds from the installed database with one extra channel
 * row. Channel rows are then counted to tell old data (4) from new (5).
 */
package com.quamevan.player.updatedb;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.Channel;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.activity.UpdateDBActivity;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash's data flow against the stand-in server: the bundled data, a full update, a broken
 * update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDBFlowTest {

    private StubServer server;
    private ActivityController<UpdateDBActivity> splash;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        // Each server setting is set here because a test may leave it changed.
        server.allowPlay = true;
        server.brokenMd5 = false;
        server.dataCheckDown = false;
        server.dbVersion = 1;
        // Resolved against the working directory and made absolute.
        server.dbArchive = new File("target/generated-res/raw/filmscrapy_db").getAbsoluteFile();
        // process-wide singletons of the app outlive Robolectric's per-test application
        setStatic(UpdateDBManager.class, "mInstance", null);
        setStatic(FilmDBUtil.class, "daoSession", null);
    }

    @After
    public void tearDown() {
        if (splash != null) {
            // Null only if setUp failed before any splash was built.
            splash.pause().stop().destroy();
        }
        // Reset again after the test, besides in setUp.
        server.dataCheckDown = false;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the splash until it opens home, or the time is up. */
    private boolean runSplash(long millis) throws Exception {
        // setup drives the activity through create, start and resume before polling starts.
        splash = Robolectric.buildActivity(UpdateDBActivity.class).setup();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes one intent off the queue, so intents other than home are dropped
            // while polling.
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private List<Channel> channels() {
        // The count is a loadAll on the channel table through the session resetSession returns.
        return FilmDBUtil.resetSession(RuntimeEnvironment.getApplication()).getChannelDao().loadAll();
    }

    @Test
    public void freshAppExtractsTheBundledDataAndOpensHome() throws Exception {
        // Up to 20 s for extraction and the version check before home opens.
        assertTrue(runSplash(20000));
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new File(UpdateDBBase.getDestDBPath(context)).isFile());
        // Four channel tabs in the bundled data.
        assertEquals(4, FilmDBUtil.getChannelTabs(context).size());
        assertTrue(FilmDBUtil.getRecommendCount() > 0);
        // the version the server holds is saved, so the next start asks for nothing older
        assertEquals("1", UpdateDBManager.getDBVersion(context));
    }

    /**
     * The timeout bounds the whole test, the 20 s splash run included.
     */
    @Test(timeout = 60000)
    public void downDataCheckStillExtractsTheBundledDataAndOpensHome() throws Exception {
        // the bundled data's version check answers 503: the app keeps to the bundled data
        server.dataCheckDown = true;
        assertTrue(runSplash(20000));
        assertEquals(4, channels().size());
        assertEquals("1", UpdateDBManager.getDBVersion(RuntimeEnvironment.getApplication()));
    }

    /** A copy of the installed data with one more channel, packed as the server offers it. */
    private File newerArchive() throws Exception {
        File dir = Files.createTempDirectory("db2").toFile();
        File db = new File(dir, "filmscrapy");
        // Copies the database installed by the first splash run, so it must have run already.
        Files.copy(new File(UpdateDBBase.getDestDBPath(RuntimeEnvironment.getApplication())).toPath(), db.toPath());
        // try-with-resources closes the database before its file is read into the archive.
        try (SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            ContentValues values = new ContentValues();
            values.put("name", "纪录片");
            values.put("weight", 1);
            // One more row: 4 channels become 5.
            sqlite.insert("channel", null, values);
        }
        File archive = new File(dir, "filmscrapy_2.7z");
        // A 7z archive holding the single entry filmscrapy with the database bytes.
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(db, "filmscrapy");
            out.putArchiveEntry(entry);
            out.write(Files.readAllBytes(db.toPath()));
            out.closeArchiveEntry();
        }
        return archive;
    }

    @Test
    public void newerDataIsDownloadedCheckedAndReplacesTheDatabase() throws Exception {
        assertTrue(runSplash(20000));
        assertEquals(4, channels().size());
        splash.pause().stop().destroy();
        // Cleared so the second splash run creates a fresh manager instead of reusing the first
        // run's one.
        setStatic(UpdateDBManager.class, "mInstance", null);
        // the version check's GET is cached for 10 s (HttpDownloadDB.CheckNewVersion)
        Thread.sleep(10500);

        server.dbArchive = newerArchive();
        server.dbVersion = 2;
        // A longer limit, 30 s, since this run also downloads and installs the new archive.
        assertTrue(runSplash(30000));
        assertEquals(5, channels().size());
    }

    @Test
    public void brokenMd5KeepsTheOldDataAndDownloadsAgain() throws Exception {
        assertTrue(runSplash(20000));
        splash.pause().stop().destroy();
        setStatic(UpdateDBManager.class, "mInstance", null);
        // the version check's GET is cached for 10 s (HttpDownloadDB.CheckNewVersion)
        Thread.sleep(10500);

        server.dbArchive = newerArchive();
        server.dbVersion = 2;
        server.brokenMd5 = true;
        int before = server.dbDownloads.get();
        // Only 6 s: with a broken checksum the splash must not reach home in that time.
        assertFalse(runSplash(6000));
        // At least two downloads since the count was taken: the failed check led to another
        // download.
        assertTrue(server.dbDownloads.get() - before >= 2);
        // Still 4 channels, so the version 1 database was kept.
        assertEquals(4, channels().size());
    }
}

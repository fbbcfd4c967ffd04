/*
 * Runs the task SDK against the local StubServer through a TasksInjector subclass, Page, that
 * supplies the activity and a page size of 10. Setup logs in with a token and user id and installs
 * the demo package, so tasks for it are listed. One test starts a task from its item, lets the
 * usage stats show the app on top past the task's time, and expects the finish report and the
 * status update. A second test comes back early and expects a failure toast with nothing reported.
 * A third test downloads a task's APK, checks its MD5 and follows it to the installer intent.
 */
package com.ixtario.task.util;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.widget.FrameLayout;

import com.ixtario.task.core.NormalTaskHolder;
import com.ixtario.task.core.TaskError;
import com.ixtario.task.core.XPandTaskAgent;
import com.quamevan.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task SDK against the stand-in task server: the list (apps that are installed and mini
 * programs), a task started from its item with its timer, finished and reported, and the APK a
 * task names downloaded, checked and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksInjectorTest {

    /**
     * Installed in setUp, so the list counts tasks for this package as installed.
     */
    private static final String DEMO = "com.ixtario.demo";

    private StubServer server;
    private AppCompatActivity activity;
    /**
     * Filled by Page.updateTaskStatus; it stays empty unless the SDK passes back a finished task.
     */
    private final List<NormalTask> updated = new ArrayList<>();

    /** The host's task page. */
    private class Page extends TasksInjector {
        /**
         * The injector is built with a null argument; the context it needs comes from getContext.
         */
        Page() {
            super(null);
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public int getLimit() {
            // The page size: the list of 3 tasks is shorter than this, which the refresh result
            // marks as the last page.
            return 10;
        }

        @Override
        public int getBaseTypeIdentify() {
            return 100;
        }

        @Override
        public void onError(int where, int code, String msg) {
        }

        @Override
        public void updateTaskStatus(NormalTask task) {
            updated.add(task);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Gives the activity the app's theme before any task view or dialog is inflated from it.
        activity.setTheme(R.style.AppTheme);
        // The token and user id come back in the reports as "tok-1" and "7".
        XPandTaskAgent.loginByToken("tok-1", 7L);
        PackageInfo demo = new PackageInfo();
        demo.packageName = DEMO;
        shadowOf(activity.getPackageManager()).installPackage(demo);
    }

    @Test
    public void taskStartsTimesAndFinishesOnTheServer() throws Exception {
        Page page = new Page();
        Pair<Integer, TaskListResponse> list = page.refresh();
        assertEquals(2, (int) list.first); // fewer than a page: the last one
        List<NormalTask> tasks = list.second.getData();
        assertEquals(3, tasks.size()); // 104's app is not installed
        assertEquals(101, tasks.get(0).getTaskiid());
        assertEquals(103, tasks.get(2).getTaskiid());

        NormalTask task = tasks.get(0);
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Allows usage-stats access through app ops, so the task's timer may read which app is in
        // use.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        FrameLayout parent = new FrameLayout(activity);
        NormalTaskHolder holder = page.createViewHolder(parent, page.getType(task));
        // The holder's view type comes from getType, and binding attaches the task whose click is
        // tested next.
        page.bindViewHolder(holder, task);
        // The server keeps reports across tests, so the start and finish waits compare against
        // these earlier counts.
        int starts = server.reports("xpandtask_start").size();
        holder.itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("xpanddemo://open", open.getDataString());
        waitFor("the start report", () -> server.reports("xpandtask_start").size() > starts);
        Map<String, String> start = last("xpandtask_start");
        assertEquals("101", start.get("taskiid"));
        assertEquals("tok-1", start.get("token"));

        // the user leaves for the app, which stays on top for the task's 30 s
        UsageStatsManager usage = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        // The stats interval covers any query window. A last-used time one minute ahead of now
        // keeps DEMO the latest app used through the 33 s advanced below.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(DEMO).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                .setLastTimeUsed(System.currentTimeMillis() + 60000).build());
        int finishes = server.reports("xpandtask_finish").size();
        page.onPause();
        // Advances the main looper 33 s, past the task's 30 s, with the page paused as if the user
        // were in the other app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        waitFor("the finish report", () -> server.reports("xpandtask_finish").size() > finishes);
        assertEquals("7", last("xpandtask_finish").get("sdkuseriid"));
        waitFor("the task's new status", () -> !updated.isEmpty());
        // After the finish report, the task passed to updateTaskStatus carries status 1.
        assertEquals(1, updated.get(0).getStatus());

        page.onResume();
        // Resuming the page makes the SDK send a page report whose "api" value is
        // sdklogreqsimplelist.
        waitFor("the page report", () -> !server.reports("xpandtask_page").isEmpty());
        assertEquals("sdklogreqsimplelist", last("xpandtask_page").get("api"));
    }

    @Test
    public void leavingTheAppEarlyFailsTheTaskUnreported() throws Exception {
        Page page = new Page();
        NormalTask task = page.refresh().second.getData().get(0);
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        NormalTaskHolder holder = page.createViewHolder(new FrameLayout(activity), page.getType(task));
        page.bindViewHolder(holder, task);
        holder.itemView.performClick();
        int finishes = server.reports("xpandtask_finish").size();

        page.onPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        page.onResume(); // back after 5 of the task's 30 s
        // 40 s more of looper time passes the task's end. The early return must already have made
        // the task fail with the toast checked next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("未达到" + task.getTaskname() + "任务指定的时长，任务失败！", ShadowToast.getTextOfLatestToast());
        // Real time for a background report to reach the server, so the unchanged count means no
        // finish was sent.
        Thread.sleep(200);
        assertEquals(finishes, server.reports("xpandtask_finish").size());
        assertTrue(updated.isEmpty());
    }

    @Test
    public void apkOfTheListDownloadsCheckedAndGoesToTheInstaller() throws Exception {
        // Reads the task list through the same API helper with a raw Map, page 0 and size 10, to
        // get the first task's APK URL and MD5.
        Pair<TaskError, Map> list = ApiHelper.postJson(ApiBuilder.useCZSdkPre("sdkreqtasklist"),
                "{\"pagecode\":0,\"pagesize\":10}", Map.class);
        Map first = (Map) ((List) list.second.get("data")).get(0);
        String apk = (String) first.get("apkurl");
        String md5 = (String) first.get("apkmd5");
        File check = new File(activity.getCacheDir(), "check.apk");
        assertEquals(0, DownloadUtils.downloadFileSync(apk, null, check.getPath(), md5));
        // With a digest that differs from the file's, the download returns 102 instead of 0.
        assertEquals(102, DownloadUtils.downloadFileSync(apk, null, check.getPath(), "0123456789abcdef0123456789abcdef"));

        new Util().downloadRes(activity, apk);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // downloadRes first asks in a dialog; only its positive button starts the download.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array, because the lambda can only write through an effectively final
        // reference.
        Intent[] install = new Intent[1];
        waitFor("the installer", () -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed over as a content URI of the task file provider. The read-permission
        // flag checked next lets the installer open it.
        assertEquals("content://com.ixtario.com.quamevan.player.fileprovider/xpand_ad_dl/xpand_ad_dl.apk",
                install[0].getDataString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File downloaded = new File(activity.getExternalFilesDir("xpand_ad_dl"), "xpand_ad_dl.apk");
        // BigInteger with sign 1 reads the digest as unsigned, and %032x pads it with leading
        // zeros to the 32 hex digits of the listed MD5.
        String got = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(downloaded.toPath()))));
        assertEquals(md5, got);
    }

    private Map<String, String> last(String path) {
        List<Map<String, String>> reports = server.reports(path);
        // Throws IndexOutOfBoundsException when the server holds no report for that path.
        return reports.get(reports.size() - 1);
    }

    /** Runs the main thread while waiting, at most 20 s, for the condition. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 20_000_000_000 ns is the 20 s limit; the real sleep lets network threads run, and the
        // looper step runs what they post.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}

/*
 * Runs the app under Robolectric and checks two crash paths. The application object must be the
 * default uncaught-exception handler, and when it is called it finishes the open activities.
 * BaseApplication.restart must alternate between scheduling a relaunch alarm and resetting a crash
 * counter kept in SharedPreferences. The test that swaps the computation scheduler relies on
 * tearDown to put RxJava's schedulers back.
 */
package com.quamevan.player;

import android.app.AlarmManager;
import android.content.Context;

import com.quamevan.player.activity.DisclaimerActivity;
import com.quamevan.player.activity.SettingsActivity;
import com.quamevan.player.common.SharedPreferencesUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SuperPlayerAPP.class)
public class BaseApplicationTest {

    @After
    public void tearDown() {
        // Removes the scheduler override; without it the TestScheduler installed by one test would
        // keep serving every later test in the shared JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void aCrashOfAnyThreadReachesTheAppAndClosesItsScreens() {
        // The process kill that exit() schedules is held on this scheduler.
        TestScheduler scheduler = new TestScheduler();
        // Every request for the computation scheduler now gets the TestScheduler, whose clock is
        // never advanced here, so the scheduled kill never runs while the assertions do.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        SuperPlayerAPP app = (SuperPlayerAPP) RuntimeEnvironment.getApplication();
        // Reference comparison: the app itself, not a wrapper around it, must be the installed
        // handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() == app);
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The thread is never started; only the handler's reaction is checked, not which thread
        // threw.
        app.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

        // A release build (BuildConfig.DEBUG false) closes every screen, then ends the process.
        assertTrue(disclaimer.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void restartRelaunchesOnlyEveryOtherTime() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        SharedPreferencesUtil crash = SharedPreferencesUtil.instance("CrashRestart");

        // First call: the counter goes from 0 to 1 and an RTC alarm is set whose immutable
        // PendingIntent targets the package's launch activity.
        BaseApplication.restart();
        assertEquals(Integer.valueOf(1), crash.getData(context, "CrashTimes", 0));
        ShadowAlarmManager.ScheduledAlarm relaunch = alarms.getNextScheduledAlarm();
        assertNotNull(relaunch);
        assertEquals(AlarmManager.RTC, relaunch.getType());
        assertTrue(shadowOf(relaunch.operation).isImmutable());
        assertEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(),
                shadowOf(relaunch.operation).getSavedIntent().getComponent());

        // The next call (a crash right after the relaunch) only resets the count.
        BaseApplication.restart();
        // Second call: the counter goes back to 0 and no further alarm is added, so two crashes in
        // a row give at most one relaunch.
        assertEquals(Integer.valueOf(0), crash.getData(context, "CrashTimes", 0));
        assertFalse(alarms.getScheduledAlarms().size() > 1);
    }
}

/*
 * Starts the launcher activity under Robolectric and checks three things. The launcher must be
 * UpdateDBActivity. It must add the update fragment once the stub server's audit answer allows
 * play. Back must be pressed twice to exit. startLauncher stores the controller that tearDown
 * destroys, so every test must call it before tearDown runs.
 */
package com.quamevan.player.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quamevan.player.R;
import com.quamevan.player.updatedb.UpdateDBFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;

import stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDBActivityTest {

    private ActivityController<UpdateDBActivity> controller;

    @After
    public void tearDown() {
        // a live splash keeps its fragment on the EventBus, where it would answer other tests' events
        controller.pause().stop().destroy();
        // Removes the TestScheduler that secondBackPressExits installs, so later tests get real
        // schedulers.
        RxJavaPlugins.reset();
    }

    private UpdateDBActivity startLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher is some other activity.
        assertEquals(UpdateDBActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(UpdateDBActivity.class, launch).setup();
        UpdateDBActivity activity = controller.get();
        // Runs the main-thread work posted while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsTheUpdateScreen() throws Exception {
        // The stub server's audit answer must permit play for the update fragment to appear.
        StubServer.ensureStarted().allowPlay = true;
        UpdateDBActivity activity = startLauncher();
        // The audit check answers asynchronously; the update screen follows its "allow play".
        UpdateDBFragment fragment = null;
        // Polls up to 100 rounds of 50 ms, about 5 s, idling the main looper each round so the
        // asynchronous answer can add the fragment, which is tagged with an empty string.
        for (int i = 0; i < 100 && fragment == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (UpdateDBFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        }
        assertNotNull(fragment);
        assertTrue(fragment.isAdded());
        View root = fragment.getView();
        // The download progress bar is already visible when the fragment is found.
        assertEquals(View.VISIBLE, root.findViewById(R.id.pb_download).getVisibility());
        assertNotNull(root.findViewById(R.id.txt_showdetail));
    }

    @Test
    public void secondBackPressExits() throws Exception {
        // The exit's process kill is scheduled on the computation scheduler; hold it there.
        TestScheduler scheduler = new TestScheduler();
        // Installed before startLauncher, so any computation-scheduler request the activity makes
        // gets the TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        UpdateDBActivity activity = startLauncher();

        // The first press only shows a toast naming the app and leaves the activity running.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_after_one_more_back, activity.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second press after the warning finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

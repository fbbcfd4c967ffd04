/*
 * Tests the device picker DevicesFragment, shown as a dialog over a plain AppCompatActivity while
 * the ControlPointWrap singleton runs. openPicker sets the post type and input data, shows the
 * dialog and idles the looper so its view exists. The tests then use waitFor to let discovery fill
 * the list. The tests cover listing, choosing and re-marking the renderer; the empty state when
 * dlna.renderers allows none; and refresh clearing the list until the renderer is found again.
 * tearDown destroys the host, stops the control point and clears the selected device and the
 * property, all of which are shared across tests in the JVM.
 */
package com.quamevan.player.app_clink.fragment;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.player.app_clink.R;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.paly.ControlInputData;

import com.quamevan.player.app_clink.comm.DeviceEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 39: the device picker.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesFragmentTest {

    /**
     * Null if a test fails before building it, which is why tearDown checks.
     */
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() {
        // Other tests in this JVM may have left the control point running.
        ControlPointWrap.getInstance().stop();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        ControlPointWrap.getInstance().stop();
        // Clears the renderer chosen in the first test, which the picker would otherwise mark in
        // later tests.
        DLNAContainer.getInstance().setSelectedDevice(null);
        System.clearProperty("dlna.renderers");
    }

    private DevicesFragment openPicker(AppCompatActivity activity, int postMsgType, ControlInputData data) {
        DevicesFragment picker = new DevicesFragment();
        // Both values are set before the dialog is shown.
        picker.setPostMsgType(postMsgType);
        picker.setInputData(data);
        // Commits even if the host's state was saved; this is the tag the player and downloaded
        // page use to find the picker.
        picker.showAllowingStateLoss(activity.getSupportFragmentManager(), "CLink_Devices");
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void pickerListsTheRendererAndRemembersTheOneChosen() throws Exception {
        // The start screen has started the control point already.
        ControlPointWrap.getInstance().start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = host.get();
        Events events = new Events();
        // Registered before the choice so the event it posts is recorded.
        EventBus.getDefault().register(events);

        // As the control screen opens it to switch renderers: the choice is posted as 1606.
        DevicesFragment picker = openPicker(activity, 1606, null);
        View view = picker.getView();
        ListView list = view.findViewById(R.id.lst_devices);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_center).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_empty).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Living Room TV", ((TextView) row.findViewById(R.id.txt_clink_device_name)).getText().toString());
        // Nothing is selected yet, so the check mark is INVISIBLE and still keeps its space in the
        // row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img_clink_device_selected).getVisibility());

        // Calls the list's item-click listener with the built row, position 0 and id 0, as a tap
        // would.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Unregistered before the assertions, so a failing assertion leaves no subscriber on the
        // default bus.
        EventBus.getDefault().unregister(events);
        assertEquals("Living Room TV", DLNAContainer.getInstance().getSelectedDevice().getFriendlyName());
        assertTrue(events.types.contains(1606));
        // Dismissal may still be pending, so a picker that is either being removed or already
        // detached passes.
        assertTrue(picker.isRemoving() || !picker.isAdded());

        // Opened again, the picker marks the renderer chosen last time.
        picker = openPicker(activity, 1606, null);
        ListView again = picker.getView().findViewById(R.id.lst_devices);
        waitFor(() -> again.getAdapter().getCount() == 1);
        View marked = again.getAdapter().getView(0, null, again);
        assertEquals(View.VISIBLE, marked.findViewById(R.id.img_clink_device_selected).getVisibility());
    }

    @Test
    public void withNoRendererThePickerStaysEmpty() throws Exception {
        // Set before start, so neither the first search nor the refresh finds anything.
        System.setProperty("dlna.renderers", "");
        ControlPointWrap.getInstance().start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = host.get();

        DevicesFragment picker = openPicker(activity, 1603, null);
        View view = picker.getView();
        view.findViewById(R.id.txt_refresh).performClick();
        // With no renderer there is no condition to wait for, so the refresh gets a fixed 200 ms
        // before the empty state is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((ListView) view.findViewById(R.id.lst_devices)).getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_center).getVisibility());
    }

    @Test
    public void refreshWithTheRendererListedEmptiesTheListUntilItIsFoundAgain() throws Exception {
        ControlPointWrap.getInstance().start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = host.get();

        // This time the picker is given film input data.
        DevicesFragment picker = openPicker(activity, 1603, filmData());
        View view = picker.getView();
        ListView list = view.findViewById(R.id.lst_devices);
        waitFor(() -> list.getCount() == 1);

        // Refresh empties the list at once; the new search's results come on the main thread.
        view.findViewById(R.id.txt_refresh).performClick();
        // Checked right after the click without idling, so the list must be cleared inside the
        // click handler itself.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_center).getVisibility());

        // The search finds the renderer again.
        waitFor(() -> list.getCount() == 1);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_center).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_empty).getVisibility());
    }

    /**
     * Records only the type of each DeviceEvent posted while registered.
     */
    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(DeviceEvent event) {
            types.add(event.mMsgType);
        }
    }

    /**
     * A minimal online film for the picker's input: source youku, flag 0 and an m3u8 address, a
     * combination CLinkUtils.isCanClink accepts.
     */
    static ControlInputData filmData() {
        com.altevia.player.db.film.bean.FilmMain film = new com.altevia.player.db.film.bean.FilmMain();
        film.setId(7L);
        film.setFilm_id("f7");
        film.setName("Film Seven");
        film.setSource("youku");
        film.setSource_flag(0);
        film.setUrl("http://v.example.com/film/1.m3u8");
        return new ControlInputData(film, null);
    }

    /**
     * Unlike the waitFor in ControlFragmentTest, this one idles without moving the looper clock,
     * so only posts already due run; it also times out after 30 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}

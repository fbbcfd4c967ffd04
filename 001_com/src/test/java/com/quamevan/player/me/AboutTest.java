/*
 * Opens AboutActivity under Robolectric and checks the version line, the app name, and the
 * contact-group labels that ContactusGroupUtil loads from the StubServer. ContactusGroupUtil keeps
 * its result in static fields for the whole process, so each phase clears them before opening the
 * screen, and tearDown clears them again. The server's contactsDown flag switches the contact
 * fetch to failing; tearDown turns it back off because the server object is shared.
 */
package com.quamevan.player.me;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.activity.AboutActivity;
import com.quamevan.player.base.R;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.contactus.ContactusGroupUtil;
import com.quamevan.player.common.plugins.PluginMidWareManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Set only by the contact case, so it stays null in the version case; tearDown checks for
     * that.
     */
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.contactsDown = false;
        }
        forgetContactList();
    }

    /** The contact list is fetched once per process; each case starts without it. */
    private static void forgetContactList() {
        // Clears the parser, the failure flag and the fetched list together, so the next screen
        // opened starts a new fetch.
        ContactusGroupUtil.mContactParser = null;
        ContactusGroupUtil.isGetQQInfoFaile = false;
        ContactusGroupUtil.qqGList = null;
    }

    private static View openAbout() {
        // Checks that the app's lookup returns the same class the test builds directly.
        assertEquals(AboutActivity.class, UtilBase.getAboutActivityClass());
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.fl_fragment_about);
    }

    /** Waits until the fetch the about screen started has answered. */
    private static void awaitContactAnswer() throws InterruptedException {
        // Polls up to 200 times at 25 ms each, about 5 s, until either the failure flag or a list
        // appears. It does not fail on timeout; the assertions that follow catch a missing answer.
        for (int i = 0; i < 200 && !ContactusGroupUtil.isGetQQInfoFaile && ContactusGroupUtil.getQQGroupInfoList() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVersionsTheCodeReads() {
        Context context = RuntimeEnvironment.getApplication();
        // The data version is written before the screen opens, so the third line shows 7.
        context.getSharedPreferences("WM_SERVICE", Context.MODE_PRIVATE).edit().putInt("UPDATE_DATAVERSION", 7).commit();

        View root = openAbout();

        int plugin = PluginMidWareManager.Companion.getPluginVersionCode();
        assertTrue(plugin > 0);
        // The middle value is read at run time, so only the app version and the data version are
        // fixed here.
        assertEquals("版本：1.5.6.11\n插件版本：" + plugin + "\n数据版本：7", text(root, R.id.txt_version));
        assertEquals(context.getString(R.string.app_name), text(root, R.id.txt_name));
    }

    @Test
    public void contactListLoadsFromTheServerAndAFailedLoadShowsTheFallback() throws Exception {
        server = StubServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();

        // The server answers: its two groups.
        forgetContactList();
        // The first screen starts the fetch. Once the answer is in, a second screen is opened, and
        // the labels are read from that one.
        openAbout();
        awaitContactAnswer();
        View root = openAbout();
        assertEquals("用户交流一群（点击加入）", text(root, R.id.txt_group1));
        assertEquals("用户交流二群（点击加入）", text(root, R.id.txt_group2));
        // Two groups are given, so the third label stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.txt_group3).getVisibility());

        // The server is down: the two fixed groups. (ContactParser lets the xUtils stand-in keep a
        // reply 3 s; the one above is waited out.)
        Thread.sleep(3100);
        server.contactsDown = true;
        forgetContactList();
        openAbout();
        awaitContactAnswer();
        // Confirms the fetch really failed, so the labels below come from the fallback path and
        // not from a slow reply.
        assertTrue(ContactusGroupUtil.isGetQQInfoFaile);
        root = openAbout();
        // The two fallback strings fill the first two slots, and the third stays hidden.
        assertEquals(context.getString(R.string.about_group3), text(root, R.id.txt_group1));
        assertEquals(context.getString(R.string.about_group4), text(root, R.id.txt_group2));
        assertEquals(View.GONE, root.findViewById(R.id.txt_group3).getVisibility());
    }
}

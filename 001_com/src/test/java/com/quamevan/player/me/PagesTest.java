/*
 * Checks two pages of the me section. The disclaimer screen must show its title and a text that
 * begins with "1. " followed by the app name. WebActivity, given the help address, must show its
 * WebView, hide the no-network layout and load that address. The same address is then fetched with
 * OkHttp from the StubServer to check the status and the page title.
 */
package com.quamevan.player.me;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quamevan.player.activity.DisclaimerActivity;
import com.quamevan.player.activity.WebActivity;
import com.quamevan.player.base.R;
import com.quamevan.player.common.UtilBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void disclaimerShowsTheTextWithTheAppName() {
        // Checks that the app's lookup returns the class the test builds.
        assertEquals(DisclaimerActivity.class, UtilBase.getDisclaimerActivityClass());
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        String appName = activity.getString(R.string.app_name);

        assertEquals(activity.getString(R.string.a_disclaimer), ((TextView) activity.findViewById(R.id.tv_toolba_title)).getText().toString());
        String text = ((TextView) activity.findViewById(R.id.tv_disclaimer)).getText().toString();
        // The text is passed as the message, so a failure prints what was actually shown.
        assertTrue(text, text.startsWith("1. " + appName));
    }

    @Test
    public void helpPageOpensFromTheStandInServer() throws Exception {
        // Started before the page is loaded or fetched.
        StubServer.ensureStarted();
        String help = "http://app.example/help/wmplayer_mobile_help.htm";
        Context context = RuntimeEnvironment.getApplication();
        // The intent is built the way the app builds it, and the activity is created from it, so
        // it reads the same url extra.
        Intent intent = new Intent(context, UtilBase.getWebActivityClass()).putExtra("url", help);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Lets the activity's posted work run before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = activity.findViewById(R.id.web_browser);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_no_net_work).getVisibility());
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
        // The WebView of the tests renders nothing: the page it was sent to is fetched here.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(help).build()).execute()) {
            assertEquals(200, page.code());
            // The body is decoded as UTF-8 so the title can be matched as text.
            assertTrue(new String(page.body().bytes(), StandardCharsets.UTF_8).contains("<title>影院帮助</title>"));
        }
    }
}

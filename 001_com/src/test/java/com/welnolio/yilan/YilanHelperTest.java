/*
 * Runs YilanHelper under Robolectric after init, with two checks. The first checks that
 * getSignedRequest merges the common arguments into a request's query and signs them with the
 * token passed to init. The second checks that the uid fetched after init is stored in the
 * "Common" preferences and then read back by getCachedUid and getDataCommonArgs.
 */
package com.welnolio.yilan;

import android.os.Looper;

import com.quamevan.player.common.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Yilan API's signing (YilanHelper.getSignedRequest): the common arguments join the query,
 * and "sign" is the MD5 of all of them sorted by name as k=v joined with '&', followed by
 * "&access_token=" and the token.
 */
@RunWith(RobolectricTestRunner.class)
public class YilanHelperTest {

    @Test
    public void getRequestIsSignedWithSortedArgumentsAndToken() throws Exception {
        YilanHelper.Companion.init(RuntimeEnvironment.getApplication(), "ak1", "android", "ch7", "1.5",
                "tok9", "ad1", "ad2");
        Map<String, Object> common = new LinkedHashMap<>();
        // A LinkedHashMap keeps timestamp ahead of access_key, so the sorted order in the signed
        // string has to come from the code under test, not from the map.
        common.put("timestamp", 1700000000123L);
        common.put("access_key", "ak1");
        Request request = new Request.Builder().url("http://api.yilan.example/video/feed?size=10&channel=3").build();

        HttpUrl url = YilanHelper.Companion.getSignedRequest(common, request).url();

        String signed = "access_key=ak1&channel=3&size=10&timestamp=1700000000123&access_token=tok9";
        // Signum 1 keeps the digest positive, and %032x pads it to 32 hex digits when its first
        // byte is below 0x10.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, url.queryParameter("sign"));
        assertEquals("ak1", url.queryParameter("access_key"));
        assertEquals("1700000000123", url.queryParameter("timestamp"));
        assertEquals("10", url.queryParameter("size"));
        // The five are channel, size, timestamp, access_key and sign; the token only enters the
        // signed string and never appears in the URL.
        assertEquals(5, url.querySize());
    }

    @Test
    public void theUidFetchedOnTheFirstCallIsStoredAndReported() throws Exception {
        StubServer.ensureStarted();
        YilanHelper.Companion.init(RuntimeEnvironment.getApplication(), "ak1", "android", "ch7", "1.5",
                "tok9", "ad1", "ad2");
        assertEquals("无", YilanHelper.Companion.getCachedUid());
        // Polls for up to 10 seconds for the uid to be written, idling the main looper each round
        // so work posted to it can run.
        long end = System.currentTimeMillis() + 10000;
        String stored;
        while ((stored = SharedPreferencesUtil.instance("Common")
                .getData(RuntimeEnvironment.getApplication(), "uid", "")).isEmpty()) {
            assertTrue("the uid is stored", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(stored, stored.matches("\\d+"));
        assertEquals(stored, YilanHelper.Companion.getCachedUid());
        assertEquals(Integer.valueOf(stored), YilanHelper.Companion.getDataCommonArgs().get("uid"));
    }
}

package com.quamevan.player.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Encodings and formats of the download and history screens.
 */
public class StringEncodeFunction {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Sizes in bytes as "512", "1.5K", "12.3M" or "1.02G": the callers add the B, as in "%sB/s".
     */
    public static String byte2String(long size) {
        if (size < 1024) {
            return String.valueOf(size);
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fG", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String secToTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * The local day a time in milliseconds falls on, counted from 1970, so that two times of the
     * same day give the same number.
     */
    public static long DateTime2Day(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / DAY_MILLIS;
    }

    public static String DateTime2DayString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * URL-safe Base64 of the UTF-8 text, without line breaks.
     */
    public static String String2Base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Percent-encodes what may not stand in a URL (spaces, non-ASCII characters) and keeps the
     * URL's own delimiters.
     */
    public static String UrlEncode(String url) {
        StringBuilder builder = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f) {
                builder.append('%').append(String.format(Locale.US, "%02X", c));
            } else {
                builder.append((char) c);
            }
        }
        return builder.toString();
    }
}

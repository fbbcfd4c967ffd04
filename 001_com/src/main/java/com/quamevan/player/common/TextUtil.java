package com.quamevan.player.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers of the screens: resources, sizes, times and coloured text.
 */
public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Without formatArgs the text comes as it is, so a text holding a format (%1$s) can be
     * formatted by the caller.
     */
    public static String getString(int resId, Object... formatArgs) {
        if (formatArgs.length == 0) {
            return UtilBase.getAppContext().getString(resId);
        }
        return UtilBase.getAppContext().getString(resId, formatArgs);
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "20190312" with "yyyyMMdd" to "MM-dd期"
     * gives "03-12期". Text that is no such date gives defValue.
     */
    public static String convertDateFormat(String fromPattern, String toPattern, String text, String defValue) {
        if (isEmpty(text)) {
            return defValue;
        }
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.CHINA);
        from.setLenient(false);
        try {
            Date date = from.parse(text);
            if (date == null || text.length() != fromPattern.length()) {
                return defValue;
            }
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(date);
        } catch (ParseException e) {
            return defValue;
        }
    }

    /**
     * A stage named by its date (yyyyMMdd) shows as "MM-dd"; other names stay.
     */
    public static String formatStageDateName(String name) {
        return convertDateFormat("yyyyMMdd", "MM-dd", name, name);
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatPlayTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String formatSize(long bytes) {
        return StringEncodeFunction.byte2String(bytes) + "B";
    }

    /**
     * Counts in the Chinese units: 12345 gives "1.2万", 230000000 gives "2.3亿".
     */
    public static String getChineseNumber(long number) {
        if (number >= 100000000L) {
            return String.format(Locale.US, "%.1f亿", number / 100000000.0);
        } else if (number >= 10000L) {
            return String.format(Locale.US, "%.1f万", number / 10000.0);
        }
        return String.valueOf(number);
    }

    /**
     * The lower-case hex MD5 of the text.
     */
    public static String getMD5Hash(String text) {
        return FileFunction.MD5String(text).toLowerCase(Locale.US);
    }

    /**
     * Joins the parts, each in the colour of the same index.
     */
    public static SpannableStringBuilder getMultiColorText(String[] parts, int[] colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            int start = builder.length();
            builder.append(parts[i] == null ? "" : parts[i]);
            if (i < colors.length) {
                builder.setSpan(new ForegroundColorSpan(colors[i]), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * A tip such as "演员: " in one colour followed by its content in another.
     */
    public static SpannableStringBuilder getTextWithTip(String tip, String content, int tipColor, int contentColor) {
        return getMultiColorText(new String[]{tip, content}, new int[]{tipColor, contentColor});
    }
}

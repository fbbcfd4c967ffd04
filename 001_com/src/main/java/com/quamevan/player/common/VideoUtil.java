package com.quamevan.player.common;

import android.graphics.drawable.Drawable;

import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.common.plugins.NewVideoInfoResult;
import com.quamevan.player.common.plugins.PluginMidWareManager;

import kotlin.Pair;

/**
 * Turns a film's page URL into play links through the page-parser plug-in
 * (PluginMidWareManager). Call the parsers off the main thread: the plug-in asks the source site.
 */
public class VideoUtil {

    public static final String SOURCE_YOUKU = PluginMidWareManager.Companion.getSOURCE_YOUKU();
    public static final String SOURCE_BILIBILI = PluginMidWareManager.Companion.getSOURCE_BILIBILI();

    /**
     * The plug-in's whole answer for the page: a code (0 when parsed, else the plug-in's error
     * code, PluginMidWareManager.CODE_IS_VIP for a page turned VIP) and the qualities with their
     * links. Null when there is nothing to parse or no plug-in answered.
     */
    public static NewVideoInfo parserWebPageDefault(String pageUrl, String source) {
        if (TextUtil.isEmpty(pageUrl) || source == null) {
            return null;
        }
        return PluginMidWareManager.Companion.pluginParse(pageUrl, source, false);
    }

    /**
     * The quality to play and its first link: the plug-in's pick, else the first quality that has
     * a link. Null when the page did not parse.
     */
    public static Pair<String, String> parserWebPage(String pageUrl, String source) {
        NewVideoInfo info = parserWebPageDefault(pageUrl, source);
        if (info == null || info.getCode() != 0 || info.getResult() == null) {
            return null;
        }
        Pair<String, String> picked = PluginMidWareManager.Companion.filterQuality(info);
        if (picked != null) {
            return picked;
        }
        for (NewVideoInfoResult result : info.getResult()) {
            if (result.getPlaylink() != null && !result.getPlaylink().isEmpty()) {
                return new Pair<>(result.getQuality(), result.getPlaylink().get(0));
            }
        }
        return null;
    }

    /**
     * The source's icon; the generic one when the plug-in has none. Never null.
     */
    public static Drawable getOriginDrawable(String source) {
        return PluginMidWareManager.Companion.getOriginDrawable(source);
    }
}

/*
 * Holds shared constants, help and contact page locations, and a few process-wide mutable fields
 * that any class can read or overwrite directly.
 */
package com.quamevan.player.common;

public class States {
    public static final Integer ACTION_TYPE_SLIDE = 1;
    public static final Integer ACTION_TYPE_FILTER = 2;

    /**
     * Page locations for the help and TV-install views, kept apart from the contact image and JSON
     * locations below.
     */
    public static final String help_webview_url = "http://soft.vendor.example/help/mobile_help.htm";
    public static final String help_install_tv_url = "http://soft.vendor.example/help/help_install_tv.html";

    public static final String url_soso_get_guanfang = "http://soft.vendor.example/soso_player_android_code.html";
    public static final String url_get_guanfang = "http://soft.vendor.example/player_android_code.html";
    public static final String url_qq_group = "http://assets.vendor.example/contact/qqgroup_tv_new.png";
    public static final String url_follow_me = "http://assets.vendor.example/contact/follow_me_new.jpg";
    public static final String url_get_mobile = "http://assets.vendor.example/contact/get_mobile_new.png";
    public static final String url_get_qqgroup_info = "http://assets.vendor.example/contact/contact_qq_group.json";

    public static final String strSearchMatchSeparator = "###";//多个匹配条件间的分隔符

    /**
     * Starts as an empty string; nothing in this class assigns a value to it.
     */
    public static String savePath = ""; //缺省下载路径
    public static Long time_interval = 0L;

    public static Boolean bReceivedBootMessage = false;

    /**
     * The setter and getter only wrap this public field, so a direct write and a setter call
     * change the same value.
     */
    public static boolean isCleanDilogShowing = false;

    public static void setIsCleanDilogShowing(boolean value) {
        isCleanDilogShowing = value;
    }

    public static boolean getIsCleanDilogShowing() {
        return isCleanDilogShowing;
    }

}

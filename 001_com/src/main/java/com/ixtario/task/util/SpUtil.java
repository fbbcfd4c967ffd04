package com.ixtario.task.util;

import com.quamevan.player.common.SharedPreferencesUtil;

/**
 * The task SDK's preferences files, kept by the app's own SharedPreferencesUtil.
 */
public final class SpUtil {

    public static SharedPreferencesUtil instance(String fileName) {
        return SharedPreferencesUtil.instance(fileName);
    }
}

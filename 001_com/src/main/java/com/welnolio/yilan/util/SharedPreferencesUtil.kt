package com.welnolio.yilan.util

/**
 * The Yilan helper's preferences files, kept by the app's own SharedPreferencesUtil.
 */
typealias SharedPreferencesUtil = com.quamevan.player.common.SharedPreferencesUtil

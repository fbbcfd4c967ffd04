package com.quamevan.player.common

import android.content.Context
import java.util.UUID

/**
 * Ids of this installation, for devices without an IMEI.
 */
class KotlinBase {
    companion object {
        private val onceUUID: String by lazy { UUID.randomUUID().toString() }

        /**
         * Made once and kept in the preferences, so it stays the same across runs.
         */
        fun getUUID(context: Context): String {
            val sp = SharedPreferencesUtil.instance("Device")
            if (!sp.isContainsKey(context, "UUID")) {
                sp.saveData(context, "UUID", UUID.randomUUID().toString())
            }
            return sp.getData(context, "UUID", "")
        }

        /**
         * New on each run of the app.
         */
        fun getDeviceOnceUUID(): String = onceUUID
    }
}

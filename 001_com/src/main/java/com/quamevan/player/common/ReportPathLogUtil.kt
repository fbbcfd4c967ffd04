package com.quamevan.player.common

import com.quamevan.player.common.utils.HttpUtil

/**
 * Sends a log of the device's storage paths to the log server, off the calling thread. A failed
 * send is only logged.
 */
object ReportPathLogUtil {
    fun post(url: String, params: Map<String, String>) {
        Thread {
            try {
                HttpUtil.post(url, params)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }.start()
    }
}

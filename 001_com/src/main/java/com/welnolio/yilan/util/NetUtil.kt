package com.welnolio.yilan.util

import android.content.Context

/**
 * The connection type as the Yilan API counts it (its "nt" argument), from the app's own
 * NetUtil.
 */
object NetUtil {

    enum class CONNECTION_TYPE(val nValue: Int) {
        INVALID(0),
        THE_2G(1),
        THE_3G(2),
        THE_4G(3),
        WIFI(4)
    }

    @JvmStatic
    fun getConnType(context: Context): CONNECTION_TYPE {
        return when (com.quamevan.player.common.NetUtil.getNetworkType(context)) {
            com.quamevan.player.common.NetUtil.TYPE_WIFI -> CONNECTION_TYPE.WIFI
            com.quamevan.player.common.NetUtil.TYPE_MOBILE_2G -> CONNECTION_TYPE.THE_2G
            com.quamevan.player.common.NetUtil.TYPE_MOBILE_3G -> CONNECTION_TYPE.THE_3G
            com.quamevan.player.common.NetUtil.TYPE_MOBILE_4G -> CONNECTION_TYPE.THE_4G
            else -> CONNECTION_TYPE.INVALID
        }
    }
}

/*
 * Reads the active network through ConnectivityManager and sorts it into one of the TYPE_ codes,
 * and lets each instance follow changes with one listener. registerNetworkListener puts a receiver
 * for connectivity broadcasts on the application context. Each broadcast calls getNetworkType
 * again and turns the code into one listener callback. The receiver stays in the instance field
 * until unregisterNetworkListener or the next register removes it, so an instance holds at most
 * one registration. The static checks default to the app context from UtilBase, and @JvmOverloads
 * gives Java callers forms without the context.
 */
package com.quamevan.player.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

/**
 * The network state, and listeners told when it changes.
 */
class NetUtil {

    /**
     * Told when the device moves to Wi-Fi, to a mobile network, or off the network.
     */
    interface OnNetWorkStateChanged {
        /**
         * No earlier state is kept, so the same callback can come several times in a row when a
         * broadcast leaves the type unchanged.
         */
        fun onWifiConnected()
        fun onMobileNetworkConnected()
        fun onNetworkDisconnected()
    }

    /**
     * The receiver this instance registered, kept so it can be unregistered; null when nothing is
     * registered.
     */
    private var receiver: BroadcastReceiver? = null

    @Suppress("DEPRECATION")
    fun registerNetworkListener(context: Context?, listener: OnNetWorkStateChanged) {
        // A null context registers nothing and leaves any earlier receiver in place.
        if (context == null) return
        // Drops an earlier receiver first, so two registrations on one instance never both report.
        unregisterNetworkListener(context)
        val r = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                // Ethernet also arrives here as TYPE_WIFI and calls onWifiConnected. TYPE_UNKNOWN,
                // a connected network of another type, calls nothing. 2G, 3G and 4G all go to
                // onMobileNetworkConnected.
                when (getNetworkType(c)) {
                    TYPE_WIFI -> listener.onWifiConnected()
                    TYPE_DISCONNECTED -> listener.onNetworkDisconnected()
                    TYPE_UNKNOWN -> {}
                    else -> listener.onMobileNetworkConnected()
                }
            }
        }
        // Registered and unregistered on the application context, so both calls use the same
        // Context object and the receiver is not tied to a passed-in activity.
        context.applicationContext.registerReceiver(r, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        receiver = r
    }

    fun unregisterNetworkListener(context: Context) {
        receiver?.let { context.applicationContext.unregisterReceiver(it) }
        receiver = null
    }

    companion object {
        /**
         * The codes do not rank speed (Wi-Fi is 3, between 2G and 4G), so compare them for
         * equality, not by size.
         */
        const val TYPE_UNKNOWN = 0
        const val TYPE_DISCONNECTED = 1
        const val TYPE_MOBILE_2G = 2
        const val TYPE_WIFI = 3
        const val TYPE_MOBILE_3G = 4
        const val TYPE_MOBILE_4G = 5

        @Suppress("DEPRECATION")
        private fun activeNetwork(context: Context): NetworkInfo? {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return cm?.activeNetworkInfo
        }

        @JvmStatic
        @JvmOverloads
        fun isNetworkAvailable(context: Context = UtilBase.getAppContext()): Boolean {
            // False when there is no connectivity service, no active network, or the network is
            // not yet connected.
            return activeNetwork(context)?.isConnected == true
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        @JvmOverloads
        fun isWIFIAvailable(context: Context = UtilBase.getAppContext()): Boolean {
            val info = activeNetwork(context)
            // Only a Wi-Fi network counts here, unlike getNetworkType, which also reports Ethernet
            // as TYPE_WIFI.
            return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
        }

        /**
         * 1 off the network, 3 on Wi-Fi, 2, 4 or 5 on a 2G, 3G or 4G mobile network, 0 otherwise.
         */
        @Suppress("DEPRECATION")
        @JvmStatic
        @JvmOverloads
        fun getNetworkType(context: Context = UtilBase.getAppContext()): Int {
            val info = activeNetwork(context)
            // A network that is still connecting counts as disconnected, the same as no network at
            // all.
            if (info == null || !info.isConnected) return TYPE_DISCONNECTED
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> TYPE_WIFI
                // For example, LTE gives 5 and GPRS gives 2. Every other mobile subtype, including
                // unknown ones, counts as 3G and gives 4.
                ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> TYPE_MOBILE_2G
                    TelephonyManager.NETWORK_TYPE_LTE -> TYPE_MOBILE_4G
                    else -> TYPE_MOBILE_3G
                }
                else -> TYPE_UNKNOWN
            }
        }
    }
}

/*
 * Holds the XPand request URLs, placement IDs and error codes as compile-time constants. Both URLs
 * share a private prefix built from scheme, host and path, so GET_AD is that prefix plus "/getad".
 * The error codes are offsets from ERR_BASE, which gives 1001 through 1005.
 */
package com.quamevan.player.ad.xpand

class Constants {
    companion object {
        private const val SCHEMA = "http://"
        private const val HOST = "api.ixtario.com"
        private const val PRE_PATH = "${SCHEMA}${HOST}/adxhomeclient"
        const val GET_AD = "${PRE_PATH}/getad"
        const val TIME_URL = "${PRE_PATH}/gettime"

        const val APP_KEY = "YOUR_APP_KEY"
        const val AD_SP_ID = "8A1DB6BC0D1447D39AFF7BF5F0F9991F"
        const val AD_VIDEO_PRE = "30C820A7623E49D9B12E5FB8AA637AB5"
        const val AD_PAUSE_ID = "6AF045D58E444B82B745150078747573"
        const val AD_ITEM_ID = "A7FA9124A2894B6CAB0F0ABA3A3C9DE3"
        //标识广告位ID
        const val AD_RELATED_LIST = "AE4F8399560E44818EC5F4F7EE49ECB6"
        const val AD_SEARCH_LIST = "3B056175FB7A4E5BAF74BBD1118AC775"

        const val ERR_BASE = 1000
        const val EX_GET_AD = ERR_BASE + 1
        const val E_GET_IMG = ERR_BASE + 2
        const val E_LOAD_IMG = ERR_BASE + 3
        const val E_NO_TXT = ERR_BASE + 4
        const val E_NO_AD_DETAIL = ERR_BASE + 5
    }
}

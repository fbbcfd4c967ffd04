/*
 * Sends a blocking GET with the given User-Agent to a click-report URL, on the calling thread, and
 * sets the shared flag when the reply is successful (2xx), so callers can tell that the click was
 * reported.
 */
package com.quamevan.player.ad.xpand

import com.quamevan.player.common.LogUtil
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request

internal class XPandAdClickReporter(private val ua: String?, private val reportedClickStateCache: AtomicBoolean) : Consumer<String> {
    override fun accept(exClickUrl: String) {
        try {
            // A new client is built on each call, with 8-second connect and read timeouts.
            val client = OkHttpClient().newBuilder().connectTimeout(8000, TimeUnit.MILLISECONDS).readTimeout(8000, TimeUnit.MILLISECONDS).build()
            val testUrl = Request.Builder()
                    .url(exClickUrl)
                    .headers(Headers.Builder().add("User-Agent", ua).build())
                    .get().build()
            val response = client.newCall(testUrl).execute()
            if (response.isSuccessful) {
                // The flag is only ever set to true here, so a later failed or non-2xx reply
                // leaves an earlier success in place.
                reportedClickStateCache.set(true)
                LogUtil.d("已上报点击！")
            } else {
                LogUtil.d("上报点击失败！")
            }
            response.close()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }
}

/*
 * Sends a blocking GET with the given User-Agent to an exposure-report URL. When the reply is 2xx,
 * it sets the shared flag so callers can see that the exposure was reported. Success and failure
 * are both logged together with the URL.
 */
package com.quamevan.player.ad.xpand

import com.quamevan.player.common.LogUtil
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request

internal class XPandAdExposureReporter(private val ua: String?, private val reportedStateCache: AtomicBoolean) : Consumer<String?> {
    @Throws(Exception::class)
    override fun accept(exUrl: String?) {
        try {
            val client = OkHttpClient().newBuilder().connectTimeout(8000, TimeUnit.MILLISECONDS).readTimeout(8000, TimeUnit.MILLISECONDS).build()
            val testUrl = Request.Builder()
                    .url(exUrl)
                    .headers(Headers.Builder().add("User-Agent", ua).build())
                    .get().build()
            // `use` closes the response even if the success check or the logging throws.
            client.newCall(testUrl).execute().use { response ->
                if (response.isSuccessful) {
                    reportedStateCache.set(true)
                    LogUtil.d("已上报广告曝光:" + exUrl)
                } else {
                    LogUtil.d("上报广告曝光失败:" + exUrl)
                }
            }
        } catch (e: Exception) {
            // Exceptions such as a bad URL or a timeout are caught and logged here rather than
            // passed on to the caller.
            LogUtil.e(e)
            LogUtil.d("上报广告曝光失败:" + exUrl)
        }
    }

}

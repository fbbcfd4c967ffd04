/*
 * Fetches, reshapes and reports a promoted-app record for the search screen. loadPromoteInfo makes
 * a blocking request and parses the body with Gson, while loadPromoteInfoAsync passes the raw
 * string response to the caller's callback. formatPromoteInfo builds a copy of a parsed record,
 * fills the search keywords into its deeplink and install caption templates, and either keeps,
 * Base64-encodes or drops the deeplink's url value. reportPromote sends an analytics event.
 */
package com.quamevan.player.search

import android.net.Uri
import android.util.Base64
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.api.retrofit.RetrofitClient
import com.quamevan.player.common.api.retrofit.RetrofitService
import com.quamevan.player.search.SearchNoDataFragment.PromoteInfo
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.umeng.analytics.MobclickAgent
import retrofit2.Callback
import java.util.Locale

class PromoteAppHelper {

    companion object {
        /**
         * Blocks the calling thread. Returns null when the response failed or had no body, and
         * throws when the JSON is malformed or its code is not 0.
         */
        fun loadPromoteInfo(): PromoteInfo? {
            val res = RetrofitClient.apiRetInstance
                    .create(RetrofitService::class.java)
                    .getPromoteInfo().execute()
            var promoteInfo: PromoteInfo? = null
            if (res.isSuccessful && res.body() != null) {
                promoteInfo = try {
                    Gson().fromJson(res.body(), PromoteInfo::class.java).also {
                        if (it == null || it.code != 0) {
                            throw Exception("获取推荐应用数据code返回不正确")
                        }
                    }
                } catch (e: JsonParseException) {
                    // Thrown from a catch clause, so the sibling catch below does not log it, and
                    // the caller gets this message instead of the parse error.
                    throw Exception("获取推荐应用数据格式不正确")
                } catch (e: Exception) {
                    LogUtil.e(e)
                    throw e
                }
            }
            return promoteInfo
        }

        fun loadPromoteInfoAsync(callback: Callback<String>) {
            RetrofitClient.apiRetInstance
                .create(RetrofitService::class.java)
                .getPromoteInfo().enqueue(callback)
        }

        /**
         * Builds a new record and a new Data, so promote itself is left unchanged.
         */
        fun formatPromoteInfo(promote: PromoteInfo, keyWords: String): PromoteInfo {
            return PromoteInfo().also { pro ->
                pro.code = promote.code
                pro.msg = promote.msg
                pro.data = PromoteInfo.Data(
                        promote.data.name,
                        promote.data.packageName,
                        promote.data.deeplink,
                        promote.data.url,
                        promote.data.install_caption
                )
                // 没有 url 参数时 deeplink 置空；url 参数不是 Base64 时先编码
                pro.data.deeplink = String.format(
                        Locale.getDefault(),
                        promote.data.deeplink, keyWords
                ).let { deeplink ->
                    val url = Uri.parse(deeplink).getQueryParameters("url")?.firstOrNull()
                    if (url == null) {
                        null
                    } else if (Regex("[a-zA-Z0-9/+]*={0,2}").matches(url) &&
                            url == Uri.parse(promote.data.deeplink).getQueryParameters("url")?.firstOrNull()) {
                        // The value is kept only if it looks like Base64 and the keywords did not
                        // change it. For example, with template "...?url=%s" and keyWords "abc",
                        // the url becomes "abc", which differs from the template's "%s", so it
                        // becomes "YWJj".
                        deeplink
                    } else {
                        // Replaces everything after the first "?url=", including any later
                        // parameters. If the deeplink has no "?url=" (for example "&url="), it is
                        // returned unchanged.
                        deeplink.replaceAfter(
                                "?url=",
                                Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP)
                        )
                    }
                }
                // Uses the same keywords as the deeplink.
                pro.data.install_caption = String.format(
                        Locale.getDefault(),
                        promote.data.install_caption, keyWords
                )
            }
        }

        fun reportPromote() {
            MobclickAgent.onEvent(UtilBase.getAppContext(), "open_promote")
        }
    }
}

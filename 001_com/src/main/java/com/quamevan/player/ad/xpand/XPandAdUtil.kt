package com.quamevan.player.ad.xpand

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.webkit.WebSettings
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.widget.CustomDialogFragment
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The XPand ad server (Constants.GET_AD, Constants.TIME_URL): asking for one ad, the reports of
 * its exposure and click to the URLs the ad names, and what a tap on the ad opens.
 */
object XPandAdUtil {

    /**
     * One ad: c is 0 when there is one, else d says why. mcs are its images, tcs its texts
     * ("title", "description"), extck and ctck the URLs to call on exposure and on click. A tap
     * opens deeplink when an app takes it, asks to download dl when there is one, else opens ldp.
     */
    class ADResponse {
        var c: Int = -1
        var d: String = ""
        var mcs: List<MaterialUrl>? = null
        var tcs: List<ContentUrl>? = null
        var extck: List<String>? = null
        var ctck: List<String>? = null
        var ldp: String? = null
        var deeplink: String? = null
        var dl: String? = null
    }

    /** A picture of the ad: its name n ("image", "icon") and address u. */
    class MaterialUrl {
        var n: String? = null
        var u: String? = null
    }

    /** A text of the ad: its name n ("title", "description") and text t. */
    class ContentUrl {
        var n: String? = null
        var t: String? = null
    }

    private class ServerTime {
        var c: Int = -1
        var t: Long = 0
    }

    private val client: OkHttpClient by lazy {
        OkHttpClient().newBuilder()
                .connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(8000, TimeUnit.MILLISECONDS)
                .build()
    }

    /** The server's clock in seconds minus ours, once known. */
    @Volatile
    private var serverTimeOffset: Long? = null

    /**
     * The server's time in seconds, asked once; our own clock when the server can't tell.
     */
    private fun serverTime(ua: String): Long {
        val now = System.currentTimeMillis() / 1000
        serverTimeOffset?.let { return now + it }
        try {
            val request = Request.Builder().url(Constants.TIME_URL).header("User-Agent", ua).get().build()
            client.newCall(request).execute().use { response ->
                val body = response.body()?.string()
                if (response.isSuccessful && body != null) {
                    val time = Gson().fromJson(body, ServerTime::class.java)
                    if (time != null && time.c == 0 && time.t > 0) {
                        serverTimeOffset = time.t - now
                        return time.t
                    }
                }
            }
        } catch (e: IOException) {
            LogUtil.e(e)
        } catch (e: JsonSyntaxException) {
            LogUtil.e(e)
        }
        return now
    }

    /**
     * Asks the server for one ad of the slot adId. Blocks: call it off the main thread. Null when
     * the server can't be reached or answers with no ad at all.
     */
    @JvmStatic
    fun getAd(context: Context, adId: String, ua: String): ADResponse? {
        val metrics = context.resources.displayMetrics
        val params = JSONObject()
        params.put("apiv", 1)
        params.put("appkey", Constants.APP_KEY)
        params.put("adid", adId)
        params.put("ts", serverTime(ua))
        params.put("ua", ua)
        params.put("ost", 1)
        params.put("osv", Build.VERSION.RELEASE ?: "")
        params.put("vendor", Build.MANUFACTURER ?: "")
        params.put("model", Build.MODEL ?: "")
        params.put("aid", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
        params.put("sw", metrics.widthPixels)
        params.put("sh", metrics.heightPixels)
        params.put("tag", "svp_android")
        return try {
            val request = Request.Builder()
                    .url(Constants.GET_AD)
                    .header("User-Agent", ua)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                    .build()
            client.newCall(request).execute().use { response ->
                val body = response.body()?.string()
                if (response.isSuccessful && !TextUtil.isEmpty(body)) {
                    Gson().fromJson(body, ADResponse::class.java)
                } else {
                    LogUtil.d("XPand ad request failed:", response.code())
                    null
                }
            }
        } catch (e: IOException) {
            LogUtil.e(e)
            null
        } catch (e: JsonSyntaxException) {
            LogUtil.e(e)
            null
        }
    }

    /**
     * The ad's picture: the one named "image", else the first with an address.
     */
    @JvmStatic
    fun getAdImage(rep: ADResponse?): MaterialUrl? {
        val mcs = rep?.mcs ?: return null
        return mcs.firstOrNull { it.n == "image" && !TextUtil.isEmpty(it.u) }
                ?: mcs.firstOrNull { !TextUtil.isEmpty(it.u) }
    }

    /**
     * The browser's user agent, which the server and the report URLs expect.
     */
    @JvmStatic
    fun getUserAgent(context: Context): String {
        return try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Throwable) {
            System.getProperty("http.agent") ?: ""
        }
    }

    /**
     * Calls the ad's exposure URLs on the io scheduler; the reporter marks reported when one is
     * answered.
     */
    @JvmStatic
    fun reportExposure(rep: ADResponse?, ua: String, reported: AtomicBoolean) {
        val urls = rep?.extck ?: return
        Observable.fromIterable(urls)
                .flatMap(XPandAdExposureMapper)
                .subscribeOn(Schedulers.io())
                .subscribe(XPandAdExposureReporter(ua, reported), XPandAdExposureErrorConsumer)
    }

    /**
     * Calls the ad's click URLs on the io scheduler.
     */
    @JvmStatic
    fun reportOnClicked(rep: ADResponse?, ua: String, reported: AtomicBoolean) {
        val urls = rep?.ctck ?: return
        Observable.fromIterable(urls)
                .flatMap(XPandAdClickMapper)
                .subscribeOn(Schedulers.io())
                .subscribe(XPandAdClickReporter(ua, reported), XPandAdExposureErrorConsumer)
    }

    /**
     * What a tap on the ad opens: the app of its deeplink when one takes it; for an app to
     * download, a question first (on a screen that can show one); else its landing page.
     */
    @JvmStatic
    fun onAdClick(context: Context, rep: ADResponse, adId: String) {
        LogUtil.d("XPand ad clicked:", adId)
        val deeplink = rep.deeplink
        if (!TextUtil.isEmpty(deeplink) && openUri(context, deeplink!!)) {
            return
        }
        val dl = rep.dl
        if (!TextUtil.isEmpty(dl) && context is FragmentActivity) {
            val title = rep.tcs?.firstOrNull { it.n == "title" }?.t ?: ""
            val dialog = CustomDialogFragment()
            dialog.setTitle(title)
            dialog.setContent("下载并安装该应用？")
            dialog.setConfirmBtnOnBtnClickListener(XPandAdConfirmClickListener(XPandAdDownloadClickListener(dl), dialog))
            dialog.setIgnoreBtnOnBtnClickListener(XPandAdDismissClickListener(dialog))
            dialog.show(context.supportFragmentManager, "XPandAdDownload")
            return
        }
        val ldp = rep.ldp
        if (!TextUtil.isEmpty(ldp)) {
            openUri(context, ldp!!)
        }
    }

    private fun openUri(context: Context, uri: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}

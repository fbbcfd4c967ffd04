/*
 * Builds the shared parameters and signatures for two kinds of OkHttp calls, and supplies the
 * device identifiers used in them. init has to run first, because every other path reads the
 * lateinit companion fields. getSignedRequest merges a caller-supplied base map with the request's
 * own query or form fields, sorts them, and adds an MD5 "sign" that also covers accessToken.
 * getDataReportRequest does the same but adds an "m" value hashed from a wrapped, separator-free
 * concatenation. getCommonArgs and getDataCommonArgs build such base maps once, cache them, and
 * refresh only their time entry on later calls, while toJsonRequest separately turns a form POST
 * into a JSON POST.
 */
package com.welnolio.yilan

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.telephony.TelephonyManager
import com.quamevan.player.common.TextUtil
import com.google.gson.Gson
import com.welnolio.yilan.api.YilanClient
import com.welnolio.yilan.util.NetUtil
import com.welnolio.yilan.util.SharedPreferencesUtil
import com.welnolio.yilan.util.UtilBase
import java.io.UnsupportedEncodingException
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random
import java.util.UUID
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * All state lives in the companion object, so the values set by init are shared across the whole
 * process.
 */
class YilanHelper {
    companion object {
        lateinit var accessKey: String
        lateinit var accessToken: String
        lateinit var appContext: Context
        lateinit var channel: String
        lateinit var version: String
        lateinit var platform: String
        lateinit var adId: String
        lateinit var adIdSearchBanner: String

        fun init(appContext: Context, accessKey: String,
                 platform:String,
                 channel:String, version:String,
                 accessToken: String, adId: String, adIdSearchBanner: String) {
            // Calling init again overwrites these fields, but maps already cached by getCommonArgs
            // or getDataCommonArgs keep the values read when they were first built.
            YilanHelper.accessKey = accessKey
            YilanHelper.appContext = appContext
            YilanHelper.platform = platform
            YilanHelper.channel = channel
            YilanHelper.version = version
            YilanHelper.accessToken = accessToken
            YilanHelper.adId = adId
            YilanHelper.adIdSearchBanner = adIdSearchBanner
        }

        /**
         * 获取时间戳
         */
        private fun getTimestamp(): Long {
            return System.currentTimeMillis()
        }

        /**
         * 获取设备UUID
         */
        fun getUUID(context: Context): String {
            // The first call generates an ID and saves it under "UUID" in the "API" preferences,
            // so later calls, including after a restart, return that stored value without
            // recomputing it.
            if (!SharedPreferencesUtil.instance("API").isContainsKey(context, "UUID")) {
                val uuid = getUniqueID()
                SharedPreferencesUtil.instance("API").saveData(context, "UUID", uuid)
                return uuid
            } else {
                return SharedPreferencesUtil.instance("API").getData(context, "UUID", "") as String
            }
        }

        /**
         * 生成设备唯一ID
         */
        fun getUniqueID(extra: String = ""): String {
            // Builds a digit string: "35", then each Build field's length mod 10, then extra; for
            // example, a BOARD of "msm8998" (7 chars) contributes "7", and a 12-char MODEL
            // contributes "2".
            val m_szDevIDShort = "35" +
                    Build.BOARD.length.rem(10) + Build.BRAND.length.rem(10) +
                    Build.CPU_ABI.length.rem(10) + Build.DEVICE.length.rem(10) +
                    Build.MANUFACTURER.length.rem(10) + Build.MODEL.length.rem(10) +
                    Build.PRODUCT.length.rem(10) + extra
            // The UUID's two 64-bit halves come from this string's hash and the DEVICE hash, so
            // the same hardware fields always give the same ID; dashes are stripped from the
            // 36-character text form.
            val deviceId = UUID(m_szDevIDShort.hashCode().toLong(), Build.DEVICE.hashCode().toLong()).toString().replace("-", "")
            return if (deviceId.length == 32) { deviceId } else { "" }
        }

        /**
         * API请求分为两种，
         * 业务API，认证方式是 access_key + access_token 机制
         * 埋点API，认证方式是 access_key 机制
         * 下面两个方法是分别处理两种认证方式的
         */

        /**
         * 埋点API统一处理方式
         * 参数中是公用参数加签名字段 m
         */
        fun getDataReportRequest(commonArgs: Map<String, Any>, request: Request): Request {
            val url = request.url()
            val qmRequest: Request
            // POST requests are signed inside the form body by getDataPostQmBuilder; any other
            // method gets the signature added to the query string.
            when (request.method() == "POST") {
                true -> {
                    qmRequest = getDataPostQmBuilder(commonArgs, request)
                }
                else -> {
                    val random = Random(System.nanoTime())
                    val builder = url.newBuilder()

                    // Query values are put after commonArgs, so a query field overrides a common
                    // field of the same name, and for a repeated name OkHttp's queryParameter
                    // yields the first value; toSortedMap then orders keys alphabetically so the
                    // signed string is deterministic.
                    val params: MutableMap<String, Any?> = mutableMapOf<String, Any?>().apply {
                        putAll(commonArgs)

                        url.queryParameterNames().sorted().distinct().forEach {
                            put(it, url.queryParameter(it))
                        }
                    }.toSortedMap()

                    // setQueryParameter replaces any existing values, so each merged key appears
                    // exactly once in the rebuilt URL.
                    params.forEach {
                        builder.setQueryParameter(it.key, it.value?.toString() ?: "")
                    }
                    // "m" is added only after the loop, so it is not part of its own input; the
                    // joined pairs are wrapped in fixed leading and trailing text before
                    // TextUtil.getMD5Hash.
                    builder.addQueryParameter("m", TextUtil.getMD5Hash("SALT_PREFIX_PLACEHOLDER${sortedDataParamStr(params)}SALT_SUFFIX_PLACEHOLDER"))
                    qmRequest = request.newBuilder()
                            .url(builder.build())
                            .build()
                }
            }
            return qmRequest
        }

        private fun getDataPostQmBuilder(commonArgs: Map<String, Any>, request: Request): Request {
            // A POST with no body or a non-form body is returned unchanged and unsigned.
            val requestBody = request.body() ?: return request
            val builder = FormBody.Builder()
            if (requestBody !is FormBody) {
                return request
            }
            val params: MutableMap<String, Any?> = mutableMapOf<String, Any?>().apply {
                putAll(commonArgs)
            }

            // Each form field is copied into the new body and also into the signing map, where it
            // overrides a common arg of the same name; the encoded forms are what get signed.
            for (i in 0 until requestBody.size()) {
                builder.add(requestBody.encodedName(i), requestBody.encodedValue(i))
                params[requestBody.encodedName(i)] = requestBody.encodedValue(i)
            }
            builder.add("m", TextUtil.getMD5Hash("SALT_PREFIX_PLACEHOLDER${sortedDataParamStr(params.toSortedMap())}SALT_SUFFIX_PLACEHOLDER"))
            return request.newBuilder().post(builder.build()).build()
        }

        private fun sortedDataParamStr(params: Map<String, Any?>): String {
            // Joins pairs in the map's own order with no separators, so callers pass a sorted map;
            // for example, {a=1, b=null} yields "a=1b=".
            return params.keys.fold("") { acc, k ->
                return@fold acc + "$k=${params[k] ?: ""}"
            }
        }

        /**
         * Only form-encoded POST bodies are converted; decoded names and values become a flat JSON
         * object of strings, e.g. fields a=1 and b=x give {"a":"1","b":"x"}, and a repeated name
         * keeps its last value.
         */
        fun toJsonRequest(request: Request): Request {
            if (request.method() != "POST") {
                return request
            }
            val requestBody = request.body() ?: return request
            if (requestBody !is FormBody) {
                return request
            }
            val params : MutableMap<String, String> = mutableMapOf<String, String>().apply {
                for (i in 0 until requestBody.size()) {
                    put(requestBody.name(i), requestBody.value(i))
                }
            }
            val json = Gson().toJson(params)
            val newRequest = request.newBuilder()
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build()
            return newRequest
        }

        /**
         * 普通业务API统一处理方式
         * 参数中是公用参数加签名
         */
        fun getSignedRequest(commonArgs: Map<String, Any>, request: Request): Request {
            val url = request.url()
            val qmRequest: Request
            // Uses the same merge-and-sort as getDataReportRequest, but names the signature "sign"
            // and joins the pairs with "&".
            when (request.method() == "POST") {
                true -> {
                    qmRequest = getPostQmBuilder(commonArgs, request)
                }
                else -> {
                    val builder = url.newBuilder()

                    val params: MutableMap<String, Any?> = mutableMapOf<String, Any?>().apply {
                        putAll(commonArgs)

                        url.queryParameterNames().sorted().distinct().forEach {
                            put(it, url.queryParameter(it))
                        }
                    }.toSortedMap()

                    params.forEach {
                        builder.setQueryParameter(it.key, it.value?.toString() ?: "")
                    }

                    // The hashed text is the sorted pairs plus the token, e.g.
                    // "a=1&b=2&access_token=T"; the token itself is not added as a parameter.
                    builder.addQueryParameter("sign", getMd5("${sortedParamStr(params)}&access_token=$accessToken"))
                    qmRequest = request.newBuilder()
                            .url(builder.build())
                            .build()
                }
            }
            return qmRequest
        }

        fun getMd5(str: String): String? {
            val digest: ByteArray
            try {
                val md = MessageDigest.getInstance("MD5")
                // Hashes the UTF-8 bytes; a missing algorithm or charset makes the method return
                // null instead of throwing.
                digest = md.digest(str.toByteArray(charset("UTF-8")))

            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return null
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                return null
            }
            val md5StrBuff = StringBuilder(digest.size * 2)
            for (i in digest.indices) {
                // A byte below 0x10 gets a leading zero, so every byte gives two lowercase hex
                // digits and the result is 32 characters; byte 0x0a becomes "0a", not "a".
                if (digest[i].toInt() and 0xFF < 0x10)
                    md5StrBuff.append("0")
                md5StrBuff.append(Integer.toHexString(0xFF and digest[i].toInt()))
            }
            return md5StrBuff.toString()
        }

        private fun getPostQmBuilder(commonArgs: Map<String, Any>, request: Request): Request {
            val requestBody = request.body() ?: return request
            val builder = FormBody.Builder()
            if (requestBody !is FormBody) {
                return request
            }
            val bodyWithParams = requestBody

            for (index in 0 until bodyWithParams.size()) { }

            val params: MutableMap<String, Any?> = mutableMapOf<String, Any?>().apply {
                putAll(commonArgs)
            }

            // Form fields override same-named common args in the signing map, and the sorted
            // result feeds the sign below, so the sign covers both sets.
            for (i in 0 until requestBody.size()) {
                builder.add(requestBody.encodedName(i), requestBody.encodedValue(i))
                params[requestBody.encodedName(i)] = requestBody.encodedValue(i)
            }
            builder.add("sign", getMd5("${sortedParamStr(params.toSortedMap())}&access_token=$accessToken"))
            return request.newBuilder().post(builder.build()).build()
        }

        /**
         * Each pair gets a trailing "&" and the final one is stripped: {a=1, b=null} gives
         * "a=1&b=", and an empty map gives an empty string.
         */
        private fun sortedParamStr(params: Map<String, Any?>): String {
            return params.keys.fold("") { acc, k ->
                return@fold acc + "$k=${params[k] ?: ""}&"
            }.removeSuffix("&")
        }


        private fun getIP(): String {
            // Returned only when no interface has a non-loopback IPv4 address or when enumerating
            // the interfaces throws SocketException.
            val ip = "192.168.0.1"

            try {
                val ns = NetworkInterface.getNetworkInterfaces()
                while (ns.hasMoreElements()) {
                    val n = ns.nextElement()

                    val ias = n.inetAddresses
                    while (ias.hasMoreElements()) {
                        val ia = ias.nextElement()
                        // The first non-loopback IPv4 address in enumeration order wins; IPv6
                        // addresses are skipped.
                        if (!ia.isLoopbackAddress && ia is Inet4Address) {
                            return ia.hostAddress.toString()
                        }
                    }
                }
            } catch (e: SocketException) {
                e.printStackTrace()
            }
            return ip
        }

        private var commonArgs: MutableMap<String, Any>? = null
        fun getCommonArgs() : Map<String, Any> {
            // After the first build, only "timestamp" is refreshed, so ip, udid and the other
            // values stay as first read; the same mutable map is returned each time, so earlier
            // holders also see the new timestamp.
            if (commonArgs != null) {
                commonArgs?.set("timestamp", getTimestamp())
                return commonArgs!!
            }
            commonArgs = mutableMapOf(Pair("access_key", accessKey),
                    Pair("format", "JSON"),
                    Pair("timestamp", getTimestamp()),
                    Pair("platform", "xiaoha_andriod"),
                    Pair("sid", channel),
                    Pair("ver", version),
                    Pair("ip", getIP()),
                    Pair("model", Build.MODEL),
                    Pair("udid", YilanHelper.getUUID(appContext))
            )
            return commonArgs!!
        }

        /**
         * Each constant carries a fixed integer code that toInteger exposes.
         */
        enum class TELECOM_OPERATORS(private val nValue : Int) {
            INVALID (0),
            OTHER   (1),
            CNM     (2),
            CNU     (3),
            CNN     (4),
            CNT     (5),
            COUNT   (6);

            fun toInteger() : Int {
                return this.nValue
            }
        };

        private var dataCommonArgs: MutableMap<String, Any>? = null
        fun getDataCommonArgs() : Map<String, Any> {
            // Like getCommonArgs, this map is built once; later calls only replace "sn" with the
            // current milliseconds as a string.
            if (dataCommonArgs != null) {
                dataCommonArgs?.set("sn", getTimestamp().toString())
                return dataCommonArgs!!
            }
            // uid is stored as an Int when the cached text parses as one, otherwise as the raw
            // text, including the fixed text getCachedUid returns while a fetch is pending; nt and
            // telecom are read only on this first build.
            dataCommonArgs = mutableMapOf(Pair("access_key", accessKey),
                    Pair("platform", platform),
                    Pair("mac", UtilBase.getMac()),
                    Pair("imei", UtilBase.getImei(null)),
                    Pair("ver", version),
                    Pair("nt", NetUtil.getConnType(appContext).nValue),
                    Pair("telecom", YilanHelper.getTelComOperator(appContext)),
                    Pair("sid", channel),
                    Pair("brand", Build.MANUFACTURER),
                    Pair("model", Build.MODEL),
                    Pair("udid", YilanHelper.getUUID(appContext)),
                    Pair("uid", getCachedUid().let { it.toIntOrNull() ?: it }),
                    Pair("sn", getTimestamp().toString())
            )
            return dataCommonArgs!!
        }

        private var isp : TELECOM_OPERATORS? = null
        private fun getTelComOperator(ctx: Context) : TELECOM_OPERATORS {
            // A previously stored result skips every permission and telephony lookup below.
            if (isp != null) {
                return isp!!
            }
            // Without READ_PHONE_STATE the operator is recorded as OTHER and TelephonyManager is
            // never queried.
            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return setISP(TELECOM_OPERATORS.OTHER)
            }
            val tm: TelephonyManager
            try {
                tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            } catch (e: Exception) {
                return setISP(TELECOM_OPERATORS.OTHER)
            }

            // The phone number is tried first, by matching its first three digits against fixed
            // prefix lists; an empty number, one shorter than 4 characters after trimming, or an
            // unknown prefix falls through to the network operator check.
            val tel = tm.line1Number
            if (!TextUtil.isEmpty(tel)) {
                val trimmedTel = tel.trim { it <= ' ' }
                if (trimmedTel.length >= 4) {
                    //前3位
                    val prefix = trimmedTel.substring(0, 3)
                    if (prefix == "134" || prefix == "135" || prefix == "136"
                            || prefix == "137" || prefix == "138" || prefix == "139"
                            || prefix == "147" || prefix == "150" || prefix == "151"
                            || prefix == "152" || prefix == "157" || prefix == "158"
                            || prefix == "159" || prefix == "178" || prefix == "182"
                            || prefix == "183" || prefix == "184" || prefix == "187"
                            || prefix == "188") {
                        return setISP(TELECOM_OPERATORS.CNM)
                    } else if (prefix == "130" || prefix == "131" || prefix == "132"
                            || prefix == "155" || prefix == "156" || prefix == "185"
                            || prefix == "186"
                            || prefix == "145"
                            || prefix == "176") {
                        return setISP(TELECOM_OPERATORS.CNU)
                    } else if (prefix == "133" ||
                            prefix == "153" || prefix == "177"
                            || prefix == "180" || prefix == "181" || prefix == "189") {
                        return setISP(TELECOM_OPERATORS.CNT)
                    }
                }
            }
            //网络运营商代码
            val telIso = tm.networkOperator
            // The network operator string is compared exactly against four fixed codes; an empty
            // value or any other code ends in OTHER.
            if (!TextUtil.isEmpty(telIso)) {
                if (telIso == "46000" || telIso == "46002") {
                    return setISP(TELECOM_OPERATORS.CNM)
                } else if (telIso == "46001") {
                    return setISP(TELECOM_OPERATORS.CNU)
                } else if (telIso == "46003") {
                    return TELECOM_OPERATORS.CNT
                }
            }
            return setISP(TELECOM_OPERATORS.OTHER)
        }

        /**
         * Stores the value as the cache and returns it, so callers can record and return in one
         * step.
         */
        private fun setISP(nIsp: TELECOM_OPERATORS): TELECOM_OPERATORS {
            val oldIsp = isp
            isp = nIsp
            return nIsp
        }

        fun getCachedUid(): String {
            // Returns the "uid" stored in the "Common" preferences when it is non-empty. Otherwise
            // it queues an asynchronous uid request through YilanClient with CachedUidCallback and
            // immediately returns fixed text, so that caller never receives the fetched value.
            // Each call made while the preference is still empty queues another request.
            return SharedPreferencesUtil.instance("Common").getData(appContext, "uid", "")?.let {
                return@let if (it.isEmpty()) null else it
            } ?: run {
                YilanClient.videoApi().getUid().enqueue(CachedUidCallback())
                return@run "无"
            }
        }
    }
}

/*
 * Wraps OkHttp for several kinds of request: blocking GET, form POST and raw-string POST calls
 * that return the body as text, a redirect probe that reports a Location header instead of
 * following it, and an asynchronous multipart file upload. Every call builds a fresh OkHttpClient,
 * so calls share no connection pool, cache or cookies. Only the three blocking body-returning
 * methods attach HttpUtilInterceptor to supply a browser User-Agent. The blocking methods run on
 * the caller's thread and throw IOException for a non-2xx status, so callers must stay off the
 * main thread.
 */
package com.quamevan.player.common.utils

import android.util.Log

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.Pair

import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.Version

object HttpUtil {
    private val TAG = HttpUtil::class.java.simpleName

    fun getStackTraceString(tr: Throwable): String = Log.getStackTraceString(tr)

    fun queryFromParameters(params: Map<String,Any>): String
    {
        // Keys are sorted and pairs are joined with '&' without URL-encoding. For example, {b=2,
        // a=1} gives a=1&b=2, and an empty map gives an empty string.
        return params.toSortedMap()
            .map { entry -> "${entry.key}=${entry.value}" }
            .joinToString("&")
    }

    fun get(
        url:String,
        params: Map<String, Any>? = null,
        headers: Map<String, Any>? = null
    ): String {
        // HttpUrl.parse returns null for a malformed URL, so the !! turns that into a
        // NullPointerException rather than an IOException.
        val httpUrl = HttpUrl.parse(url)!!.newBuilder()

        // addQueryParameter percent-encodes each key and value, and each value is rendered with
        // toString.
        params?.forEach { (key, value) ->
            httpUrl.addQueryParameter(key,value.toString())
        }

        val allHeaders = Headers.Builder()

        headers?.forEach { (key, value) ->
            allHeaders.set(key,value.toString())
        }
        val request = Request.Builder()
            .url(httpUrl.build())
            .headers(allHeaders.build())
            .build()

        // execute blocks until the response headers arrive, and network or timeout failures
        // surface as IOException.
        val response = OkHttpClient.Builder()
            .addNetworkInterceptor(HttpUtilInterceptor())
            .build()
            .newCall(request)
            .execute()

        if (!response.isSuccessful) {
            // Closing before throwing releases the connection, because the body is never read on
            // this path.
            response.close()
            throw IOException("Unexpected code $response")
        }

        // string() reads the whole body into memory and then closes the response.
        return response.body()!!.string()
    }

    fun post(
        url:String,
        params: Map<String, Any>? = null,
        headers: Map<String, Any>? = null): String {

        // FormBody URL-encodes the fields and sends them as application/x-www-form-urlencoded. A
        // null params map posts an empty form.
        val allParams = FormBody.Builder()
        params?.forEach { (key, value) ->
            allParams.add(key,value.toString())
        }

        val allHeaders = Headers.Builder()

        headers?.forEach { (key, value) ->
            allHeaders.set(key,value.toString())
        }
        val request = Request.Builder()
            .url(url)
            .headers(allHeaders.build())
            .post(allParams.build())
            .build()

        val response = OkHttpClient.Builder()
            .addNetworkInterceptor(HttpUtilInterceptor())
            .build()
            .newCall(request)
            .execute()

        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected code $response")
        }

        return response.body()!!.string()
    }

    fun postString(
        url:String,
        params: String,
        headers: Map<String, Any>? = null): String {

        val allHeaders = Headers.Builder()

        headers?.forEach { (key, value) ->
            allHeaders.set(key,value.toString())
        }
        val request = Request.Builder()
            .url(url)
            .headers(allHeaders.build())
            .post(RequestBody.create(null, params))
            .build()

        val response = OkHttpClient.Builder()
            .addNetworkInterceptor(HttpUtilInterceptor())
            .build()
            .newCall(request)
            .execute()

        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected code $response")
        }

        return response.body()!!.string()
    }

    // Redirects are not followed: returns (true, Location header) for a redirect, otherwise (false, body)
    fun getLocation(
        url:String,
        params:Map<String,Any>? = null,
        headers:Map<String, Any>? = null): Pair<Boolean, String> {
        val httpUrl = HttpUrl.parse(url)!!.newBuilder()

        params?.forEach { (key, value) ->
            httpUrl.addQueryParameter(key,value.toString())
        }

        val allHeaders = Headers.Builder()

        headers?.forEach { (key, value) ->
            allHeaders.set(key,value.toString())
        }
        val request = Request.Builder()
            .url(httpUrl.build())
            .headers(allHeaders.build())
            .build()

        // No network interceptor is added here. The request therefore carries OkHttp's default
        // User-Agent unless headers supplies one.
        val response = OkHttpClient.Builder()
            .followRedirects(false)
            .build()
            .newCall(request)
            .execute()

        // use closes the response on both return paths.
        response.use {
            // isRedirect is true for 300, 301, 302, 303, 307 and 308. Any other status, including
            // errors, takes the body branch. A redirect without a Location header throws from the
            // !!.
            if (response.isRedirect) {
                return Pair(true,response.header("Location")!!)
            } else {
                return Pair(false, response.body()!!.string())
            }
        }
    }

    fun uploadFile(
        url: String,
        filePath: String,
        callback: Callback
    ) {
        val file = File(filePath)

        // The file is sent as form part "file" under its own name with no content type. The file
        // is read only when the request body is written.
        val formBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name,
                RequestBody.create(null, file))
            .build()

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        // enqueue returns at once. The callback runs on an OkHttp worker thread, and failures such
        // as a connect or write exceeding 30 seconds arrive there too.
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
            .newCall(request)
            .enqueue(callback)
    }

    // Keeps a custom User-Agent; a missing or OkHttp default one is replaced by a desktop browser's
    class HttpUtilInterceptor: Interceptor
    {
        override fun intercept(chain: Interceptor.Chain): Response {
            val userAgent = Version.userAgent()
            val request = chain.request()
            // Network interceptors run after OkHttp has filled in its default User-Agent.
            // Comparing with Version.userAgent() is what detects that default so it can be swapped
            // for the browser string.
            if (request.header("User-Agent") != null && request.header("User-Agent") != userAgent) {
                return chain.proceed(request)
            } else {
                return chain.proceed(
                    request.newBuilder()
                        .header(
                            "User-Agent",
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.75 Safari/537.36"
                        ).build()
                );
            }
        }

    }
}

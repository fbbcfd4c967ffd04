package com.welnolio.yilan.api

import com.welnolio.yilan.YilanHelper
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import java.util.concurrent.TimeUnit

/**
 * The Yilan short-video API. Every request carries the common arguments and is signed by
 * YilanHelper.getSignedRequest on its way out.
 */
object YilanClient {
    private const val BASE_URL = "http://api.yilan.example/"

    /** The Yilan API's answer to a user id request. */
    class UidResult {
        var retcode: Int = -1
        var uid: String? = null
    }

    interface VideoApi {
        @GET("user/uid")
        fun getUid(): Call<UidResult>
    }

    private val videoApi: VideoApi by lazy {
        val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    chain.proceed(YilanHelper.getSignedRequest(YilanHelper.getCommonArgs(), chain.request()))
                }
                .build()
        Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VideoApi::class.java)
    }

    @JvmStatic
    fun videoApi(): VideoApi = videoApi
}

/*
 * Declares the HTTP endpoints the player calls through Retrofit; each method returns a Call that
 * is sent only when the caller runs execute or enqueue, and each Call can be run once. Paths are
 * relative to the base URL the Retrofit instance is built with. Most endpoints return the body as
 * a raw String, so the configured converter must be able to produce String.
 */
package com.quamevan.player.common.api.retrofit

import com.quamevan.player.common.api.retrofit.model.UpdateInfo

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitService {
    /**
     * 获取最新版本号
     * @param productId 平台id
     * @param platform 平台
     */
    @GET("get_version")
    fun checkVideoPluginVer(
        @Query("productid") productId: String, @Query("platform") platform: String
    ): Call<UpdateInfo?>

    /**
     * Form-encoded POST whose target path is chosen per call; Retrofit percent-encodes the path
     * value by default, so a slash inside it is escaped rather than adding a segment.
     */
    @FormUrlEncoded
    @POST("{path}")
    fun report(
        @Path("path") path: String,
        @Field("iVersion") iVersion: Int,
        @Field("dateTime") dateTime: Long,
        @Field("sign") sign: String,
        @Field("logs") logs: String
    ): Call<String>

    /**
     * Sends platform, id, version and channel as query parameters; the settings body is returned
     * unparsed as a nullable String.
     */
    @GET("v1/player/settings")
    fun checkAudit(
        @Query("platform") platform: String, @Query("id") id: String, @Query("version") version: String,@Query("channel") channel: String
    ): Call<String?>


    /**
     * 获取广告信息
     */
    @GET("v1/player/adc")
    fun getAdOrder( @Query("version_code") versionCode: Int, @Query("platform") platform: String, @Query("client") client: String): Call<String?>


    /**
     * 获取首页公告
     */
    @GET("v1/player/notice")
    fun getNoticeUrl(
        @Query("dbver") dbver: String,
        @Query("plugver") plugver: String,
        @Query("appver") appver: String,
        @Query("imei") imei: String,
        @Query("channel") channel: String,
        @Query("platform") platform: String = "android"
    ): Call<String?>

    /**
     * The app the search's no-data page promotes; the body comes back as a raw string
     * (SearchNoDataFragment.PromoteInfo as JSON).
     */
    @GET("v1/player/promote_app")
    fun getPromoteInfo(): Call<String>

    /**
     * channel is the only query parameter, and the body comes back unparsed for the caller to
     * decode.
     */
    @GET("v1/player/tv_cl_rec_apps")
    fun getTvRecApps(@Query("channel") channel: String): Call<String?>

    /**
     * The feature being queried is named by func and sent with platform, channel and the integer
     * ver as query parameters; the answer is a raw string the caller must parse.
     */
    @GET("v1/player/ad")
    fun isFuncEnable( @Query("platform") platform: String, @Query("channel") channel: String, @Query("ver") ver: Int, @Query("func") func: String): Call<String?>

}

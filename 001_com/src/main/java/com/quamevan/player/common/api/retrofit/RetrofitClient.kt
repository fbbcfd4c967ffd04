/*
 * Holds three Retrofit instances built once in the companion object, each with the RxJava2 call
 * adapter but a different converter order, since Retrofit uses the first factory that accepts a
 * type. reportTj and reportReqVideourl merge maps into a key-sorted map and serialize it to JSON.
 * They sign the JSON with MD5 over the JSON, the timestamp and a salt, then enqueue it
 * asynchronously through the service from UtilBase. checkVersion instead runs a blocking request.
 */
package com.quamevan.player.common.api.retrofit

import com.quamevan.player.common.FileFunction
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.api.retrofit.model.UpdateInfo
import com.google.gson.Gson
import java.util.TreeMap
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {
    companion object {
        /**
         * Gson precedes the string converter here, while the other two instances put the string
         * converter first.
         */
        val sRetrofit: Retrofit = Retrofit.Builder()
            .baseUrl("http://recommend.videoapp.example/gsbtools/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ToStringConverterFactory())
            .build()

        val tjRetrofit: Retrofit = Retrofit.Builder()
            .baseUrl("http://tj.videoapp.example/gm202/report/wm/video/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(StringConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val apiRetInstance: Retrofit = Retrofit.Builder()
            .baseUrl("http://api.player.example/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ToStringConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        /**
         * Each accessor returns the same shared instance on every call.
         */
        fun getApiRetrofit(): Retrofit {
            return apiRetInstance
        }

        fun getTJRetInstance():Retrofit {
            return tjRetrofit
        }

        fun getSRetInstance(): Retrofit {
            return sRetrofit
        }

        /**
         * Later puts win: logs can replace vMemo, devInfo overrides logs, and the client, os and
         * userid entries override both; a null version code becomes -999.
         */
        fun reportTj(path:String, logs: Map<String, Any>, callback:Callback<String>) {
            val dateTime = System.currentTimeMillis()
            val devInfo = UtilBase.getDeviceInfo(UtilBase.getAppContext())
            val map = TreeMap<String, Any>()
            map["vMemo"] = ""
            map.putAll(logs)
            map.putAll(devInfo)
            map["client_pkgname"] = UtilBase.getAppContext().packageName
            val versionCode = UtilBase.getVersionCode()
            map["client_appcode"] = versionCode ?: -999
            map["client_ver"] = UtilBase.getVersionName()
            map["os"] = 0
            map["userid"] = ""
            // TreeMap keeps keys sorted, so the JSON text, and thus the MD5 sign computed from it,
            // does not depend on map insertion order.
            val logStr = Gson().toJson(map)
            // Signature: MD5 of payload + timestamp + shared salt
            val sign = FileFunction.MD5String(logStr + dateTime + "YOUR_SIGN_SALT")
            val tjService = UtilBase.getTJService()
            tjService.report(path, 3, dateTime, sign, logStr).enqueue(callback)
        }

        fun reportReqVideourl(logs: Map<String, Any>, callback: Callback<String>) {
            val dataTime = System.currentTimeMillis()
            val devIofo = UtilBase.getDeviceInfo(UtilBase.getAppContext())
            var map: TreeMap<String, Any> = TreeMap<String, Any>()
            map.putAll(logs)
            map.putAll(devIofo)
            // Set after the merges, so vMemo is always empty even if logs or devInfo carry one; no
            // client fields are added here.
            map["vMemo"] = ""
            val logStr = Gson().toJson(map)
            val sign = FileFunction.MD5String(logStr + dataTime + "YOUR_SIGN_SALT")
            val path = "requrl"
            val tjService = UtilBase.getTJService()
            tjService.report(path, 3, dataTime, sign, logStr).enqueue(callback)
        }

        /**
         * Calls execute, so it blocks the calling thread; it returns the body only when appcode is
         * strictly greater, e.g. current 12 and server 13 returns info, 12 returns null, and
         * exceptions are logged and give null.
         */
        fun checkVersion(client:String, platform:String, currentVersion:Int):UpdateInfo? {
            try {
                var call = UtilBase.getSService().checkVideoPluginVer(client, platform)
                var rep = call.execute()
                if (rep.isSuccessful) {
                    var info = rep.body()
                    if (info != null) {
                        if (info.appcode > currentVersion) {
                            return info
                        }
                    }
                }
            } catch (e:Exception) {
                LogUtil.e(e.message)
            }

            return null
        }
    }
}

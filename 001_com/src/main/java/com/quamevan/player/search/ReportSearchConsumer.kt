package com.quamevan.player.search

import com.quamevan.player.common.api.retrofit.RetrofitClient
import io.reactivex.functions.Consumer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends the search word to the statistics server as a "search" report. The callback, when given,
 * gets the server's answer; without one the answer is dropped.
 */
class ReportSearchConsumer(private val keyStr: String, private val callback: Callback<String>?) : Consumer<String> {

    override fun accept(t: String) {
        val logs = mapOf<String, Any>("keyword" to keyStr)
        RetrofitClient.reportTj("search", logs, callback ?: object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
            }
        })
    }
}

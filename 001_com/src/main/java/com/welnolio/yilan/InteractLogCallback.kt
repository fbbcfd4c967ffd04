/*
 * Logs the outcome of a Retrofit call with an untyped body and does nothing else with it.
 */
package com.welnolio.yilan

import com.quamevan.player.common.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InteractLogCallback internal constructor() : Callback<Any> {

    override fun onFailure(call: Call<Any>, t: Throwable) {
        LogUtil.d(t.message)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // Also runs for error statuses; isSuccessful separates 2xx codes, and body() is null
        // otherwise.
        LogUtil.d(response.code(), response.isSuccessful, response.message(), response.body())
    }
}

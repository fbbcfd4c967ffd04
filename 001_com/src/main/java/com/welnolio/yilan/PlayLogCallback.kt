/*
 * Debug-logs each Retrofit result for an untyped call and keeps no state between calls.
 */
package com.welnolio.yilan

import com.quamevan.player.common.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayLogCallback internal constructor() : Callback<Any> {

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // Runs when no HTTP response arrived at all; t.message may be null, and then null is
        // logged.
        LogUtil.d(t.message)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        LogUtil.d(response.code(), response.isSuccessful, response.message(), response.body())
    }
}

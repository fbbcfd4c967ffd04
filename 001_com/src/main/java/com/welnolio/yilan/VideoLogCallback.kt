/*
 * Retrofit callback that only debug-logs results; its internal constructor lets only this module
 * create it.
 */
package com.welnolio.yilan

import com.quamevan.player.common.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoLogCallback internal constructor() : Callback<Any> {

    override fun onFailure(call: Call<Any>, t: Throwable) {
        LogUtil.d(t.message)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // A 404 still lands here, with isSuccessful false and a null body.
        LogUtil.d(response.code(), response.isSuccessful, response.message(), response.body())
    }
}

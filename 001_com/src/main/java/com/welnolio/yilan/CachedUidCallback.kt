package com.welnolio.yilan

import com.quamevan.player.common.LogUtil
import com.welnolio.yilan.api.YilanClient
import com.welnolio.yilan.util.SharedPreferencesUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the uid the Yilan API gives (YilanHelper.getCachedUid) under "uid" in the "Common"
 * preferences, where the next call finds it.
 */
class CachedUidCallback internal constructor() : Callback<YilanClient.UidResult> {

    override fun onFailure(call: Call<YilanClient.UidResult>, t: Throwable) {
        LogUtil.d(t.message)
    }

    override fun onResponse(call: Call<YilanClient.UidResult>, response: Response<YilanClient.UidResult>) {
        val uid = response.body()?.uid
        if (response.isSuccessful && !uid.isNullOrEmpty()) {
            SharedPreferencesUtil.instance("Common").saveData(YilanHelper.appContext, "uid", uid)
        } else {
            LogUtil.d(response.code(), response.message(), uid)
        }
    }
}

/*
 * Error handler for exposure reporting that only logs the throwable at debug level.
 */
package com.quamevan.player.ad.xpand

import com.quamevan.player.common.LogUtil
import io.reactivex.functions.Consumer

internal object XPandAdExposureErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        LogUtil.d("上报广告曝光失败:$throwable")
    }
}

package com.quamevan.player.search

import com.quamevan.player.common.LogUtil
import io.reactivex.functions.Consumer

/**
 * A search report that could not be sent is only logged.
 */
class ReportSearchErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        LogUtil.e(t)
    }
}

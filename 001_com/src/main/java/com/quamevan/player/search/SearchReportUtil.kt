/*
 * Reports a searched keyword off the calling thread: it emits one item, handles it on an IO
 * scheduler with ReportSearchConsumer, and sends failures to ReportSearchErrorConsumer.
 */
package com.quamevan.player.search

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.Callback

class SearchReportUtil {

    companion object {
        fun reportSearch(keyStr: String, callback: Callback<String>?) {
            Observable.just("req")
                    .observeOn(Schedulers.io())
                    .subscribe(
                            ReportSearchConsumer(keyStr, callback),
                            ReportSearchErrorConsumer()
                    )
        }
    }
}

/*
 * Wraps an exposure URL, unchanged, in a one-item Observable so it can be used as a flatMap step.
 */
package com.quamevan.player.ad.xpand

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object XPandAdExposureMapper : Function<String, Observable<String>> {
    @Throws(Exception::class)
    override fun apply(exUrl: String): Observable<String> {
        return Observable.just(exUrl)
    }
}

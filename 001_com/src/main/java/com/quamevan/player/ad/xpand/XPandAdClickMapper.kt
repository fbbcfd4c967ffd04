/*
 * Wraps a click URL, unchanged, in a one-item Observable so it can be used as a flatMap step.
 */
package com.quamevan.player.ad.xpand

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object XPandAdClickMapper : Function<String, Observable<String>> {
    override fun apply(exClickUrl: String): Observable<String> {
        return Observable.just(exClickUrl)
    }
}

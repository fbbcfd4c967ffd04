/*
 * Emits, once per subscription, the stored live channel list parsed from JSON paired with the
 * added-category map from LiveBaseHelper.getAddedLiveCategories. If nothing loads or parsing
 * yields null, nothing is emitted. onComplete is never called, so subscribers must not wait for
 * completion.
 */
package com.quamevan.player.discovery.live

import android.content.Context

import com.quamevan.player.live.ChannelResponse
import com.quamevan.player.utils.LiveBaseHelper
import com.google.gson.Gson
import com.me.jpacg.jsload.utils.LiveUtil

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import kotlin.Pair

internal class LivePickerLoader(private val context: Context) : ObservableOnSubscribe<Pair<Map<Long, List<String>?>, ChannelResponse?>> {
    override fun subscribe(it: ObservableEmitter<Pair<Map<Long, List<String>?>, ChannelResponse?>>) {
        val json = LiveUtil.load(context)
        if(json != null) {
            // Malformed JSON makes Gson throw, and Observable.create forwards that exception to
            // onError.
            val response = Gson().fromJson(json, ChannelResponse::class.java)
            if (response != null) {
                LiveBaseHelper.pickNotFixedChannels(context, response)
                val category2Siz = LiveBaseHelper.getAddedLiveCategories(response)
                it.onNext(Pair(category2Siz, response))
            }
        }
    }
}

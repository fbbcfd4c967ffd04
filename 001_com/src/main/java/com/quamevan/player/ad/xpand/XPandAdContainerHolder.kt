/*
 * Factory that builds an XPandAdContainer for the given ad info and sets the display listener on
 * it when one is supplied; a null listener leaves it unset. The application lifecycle hooks and
 * exit do nothing for this SDK.
 */
package com.quamevan.player.ad.xpand

import android.app.Application
import android.content.Context

import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdContainerHolder

class XPandAdContainerHolder : AdContainerHolder {
    override fun instanceAdContainer(listener: OnAdDisplayListener?, adInfo: AdInfo?): AdContainer {
        return XPandAdContainer(adInfo).apply {
            listener?.also {
                setOnAdDisplayListener(it)
            }
        }
    }

    override fun onAppAttachBaseContext(app: Application?, base: Context) {
    }

    override fun onAppCreate(app: Application) {

    }

    override fun exit() {

    }
}

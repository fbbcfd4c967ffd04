/*
 * Connects the YunGao ad SDK to the app's ad framework through AdContainerHolder. When the app is
 * created, one SDKConfiguration with the interstitial switch set to CANCLOSED is passed to the
 * native, banner, interstitial, splash and reward-video managers, and then the Baidu app SID is
 * set. Later, instanceAdContainer wraps each AdInfo in a YunGContainer bound to the caller's
 * listener. The attach-base-context and exit hooks do nothing.
 */
package com.quamevan.player.ad.yungao

import android.app.Application
import android.content.Context

import com.baidu.mobads.AdView
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdContainerHolder
import com.yungao.jhsdk.SDKConfiguration
import com.yungao.jhsdk.manager.AdViewBannerManager
import com.yungao.jhsdk.manager.AdViewInterManager
import com.yungao.jhsdk.manager.AdViewNativeManager
import com.yungao.jhsdk.manager.AdViewRewardVideoManager
import com.yungao.jhsdk.manager.AdViewSplashManager

class YunGHolder : AdContainerHolder {
    override fun onAppAttachBaseContext(app: Application?, base: Context?) {

    }

    override fun onAppCreate(app: Application?) {
        // Without an Application there is no context for the managers, so every SDK init is
        // skipped.
        if (app == null) {
            return
        }
        val context: Context = app
        val configuration = SDKConfiguration.Builder(context)
            .setInstlCloseble(SDKConfiguration.InstlSwitcher.CANCLOSED)
            .build()
        // 信息流自渲染广告
        AdViewNativeManager.getInstance(context).init(configuration, "YUNGAO_AD_ID_1")
        // The native manager is initialized once per ID, five times, each call with the same
        // configuration and a different ID.
        AdViewNativeManager.getInstance(context).init(configuration, "YUNGAO_AD_ID_2")
        AdViewNativeManager.getInstance(context).init(configuration, "YUNGAO_AD_ID_3")
        AdViewNativeManager.getInstance(context).init(configuration, "YUNGAO_AD_ID_4")
        AdViewNativeManager.getInstance(context).init(configuration, "YUNGAO_AD_ID_5")
        // 信息流横幅广告
        AdViewBannerManager.getInstance(context).init(configuration, "YUNGAO_AD_ID_1")
        // 信息流插屏广告
        AdViewInterManager.getInstance(context).init(configuration, "YUNGAO_AD_ID_1")
        // 信息流开屏广告
        AdViewSplashManager.getInstance(context).init(configuration, "YUNGAO_AD_ID_6")
        // 信息流激励视频
        AdViewRewardVideoManager.getInstance(context).init(configuration, "YUNGAO_AD_ID_1")
        AdView.setAppSid(context, "BAIDU_APP_SID")

    }

    override fun exit() {

    }

    override fun instanceAdContainer(listener: OnAdDisplayListener?, adInfo: AdInfo?): AdContainer? {
        // A missing AdInfo or listener yields null instead of a container, so callers must handle
        // null.
        if (adInfo == null) {
            return null
        }
        if (listener == null) {
            return null
        }
        // The listener is attached inside apply, so the returned container always has it set.
        val mAdContainer = YunGContainer(adInfo).apply {
            setOnAdDisplayListener(listener)
        }
        return mAdContainer
    }
}

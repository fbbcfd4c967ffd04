/*
 * Starts the TTAdSdk ad SDK when the application is created and builds ByteDanceAdContainer
 * instances on request. onAppCreate must run before any creator that uses TTAdSdk. exit and
 * onAppAttachBaseContext do nothing here.
 */
package com.quamevan.player.ad.bd

import android.app.Application
import android.content.Context
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdContainerHolder
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk

class BDAdContainerHolder : AdContainerHolder {
    override fun exit() {
    }

    override fun onAppCreate(application: Application) {

        // The config uses BDConstants.APP_ID, plays video in a TextureView, turns on debug logging
        // and declares single-process use.
        val config = TTAdConfig.Builder()
                .appId(BDConstants.APP_ID)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("APP测试媒体")
                .titleBarTheme(1) //落地页主题
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true) //开启sdk调试日志
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程，true支持
                .build()
        //初始化sdk
        TTAdSdk.init(UtilBase.getAppContext(), config)
    }

    override fun onAppAttachBaseContext(application: Application?, base: Context) {

    }

    /**
     * Every call builds a new container from adInfo and returns it. The listener is attached only
     * when one is given, so a null listener still yields a usable container.
     */
    override fun instanceAdContainer(listener: OnAdDisplayListener?, adInfo: AdInfo?): AdContainer {
        val adContainer = ByteDanceAdContainer(adInfo)
        if (listener != null) {
            adContainer.setOnAdDisplayListener(listener)
        }
        return adContainer
    }
}

/*
 * Base class for SDK ad creators. createAd stores the listener and then calls the subclass's
 * createAdIml. The subclass reports errors by setting adFailed and calls back through listener or
 * doSomething. The shared download listener and installIfDownloaded work with creativeClicked so
 * an app download installs once, whichever happens first. If the creative is clicked before the
 * download ends, onDownloadFinished installs. If the download ends first, its path is kept, and a
 * later click installs it through installIfDownloaded.
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.view.ViewGroup
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import java.io.File

/**
 * 广告，父类
 */
abstract class BDAdCreator(var adInfo: AdInfo) {
    var listener: OnAdDisplayListener? = null
    /**
     * Read once per instance when the creator is constructed.
     */
    val ttAdManager: TTAdManager = TTAdSdk.getAdManager()

    /**
     * Set to true by subclass error paths and read through isFailed; nothing in this class resets
     * it.
     */
    var adFailed = false
    var downloadedFile: String? = null
    var creativeClicked: Boolean = false//本次展示过程中，本条广告是否被点击
    abstract fun getAdSlot(): AdSlot
    abstract fun setParentView(view: ViewGroup)

    fun createAd(context: Context, listener: OnAdDisplayListener?) {
        this.listener = listener
        createAdIml(context, listener)
    }

    open fun closeAd() {

    }

    abstract fun createAdIml(context: Context, listener: OnAdDisplayListener?)
    fun isFailed(): Boolean {
        return adFailed
    }

    /**
     * Forwards the action and its arguments to the listener and returns its result, or null when
     * no listener is set.
     */
    fun doSomething(action: String, vararg arg: Any): Any? {
        if (listener != null) {
            return listener!!.doSomething(action, *arg)
        }
        return null
    }

    val downloadListener = object : TTAppDownloadListener {
        override fun onIdle() {
            LogUtil.d("onIdle")
        }

        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
            LogUtil.d("onDownloadPaused", totalBytes, currBytes, fileName, appName)

        }

        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
            LogUtil.d("onDownloadFailed", totalBytes, currBytes, fileName, appName)
        }

        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
            LogUtil.d("onDownloadActive", totalBytes, currBytes, fileName, appName)
        }

        //下载完成：广告已被点击且文件完整时直接安装，否则记下文件路径
        override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
            LogUtil.d("onDownloadFinished", totalBytes, fileName, appName)
            val file = File(fileName)
            // All three conditions must hold; for example, with totalBytes 5000000 and a file of
            // 4990000 bytes, the path is only stored. Clearing the flag stops one click from
            // causing a second install.
            if (creativeClicked && file.exists() && file.length() == totalBytes) {
                creativeClicked = false
                UtilBase.installApkByIntent(fileName!!)
            } else {
                downloadedFile = fileName
            }
        }

        override fun onInstalled(fileName: String?, appName: String?) {
            LogUtil.d("onInstalled", fileName, appName)
        }
    }

    /**
     * Returns true only when the file exists and the install call does not throw; a thrown error
     * is logged and false is returned.
     */
    fun installIfDownloaded(filePath: String): Boolean {
        val file = File(filePath)
        if (file.exists()) {
            try {
                UtilBase.installApkByIntent(filePath)
                return true
            } catch (e: Throwable) {
                LogUtil.e(e)
            }
        }
        return false
    }
}

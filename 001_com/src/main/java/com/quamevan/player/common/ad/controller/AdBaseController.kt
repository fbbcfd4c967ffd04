/*
 * Runs one ad slot. showAd takes an AdContainer (the current one, or one drawn from the reserved
 * queue) and opens it in a parent view through the subclass hooks createAdContainer and
 * onAdCreated. The ad SDK's events then arrive through doSomething. When more than one ad setting
 * is registered, a failure moves on to the next unused reserved container; otherwise the failure
 * is reported and the slot is closed. Closing runs once per show, guarded by isClosed and a lock,
 * and passes the AdReportInfo to a PublishSubject whose subscriber uploads it. The companion's
 * setting queue is shared by all controllers, and each instance works from its own copy.
 */
package com.quamevan.player.common.ad.controller

import android.app.Application
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdContainerHolder
import com.quamevan.player.common.ad.util.AdManager
import com.quamevan.player.common.ad.util.AdReportInfo
import com.quamevan.player.common.api.retrofit.RetrofitClient
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationHandler
import java.util.Queue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 广告基类
 * 广告控制器
 * 1. 广告库的加载控制
 * 2. 广告的显示逻辑控制
 * 3. 广告的异常处理逻辑
 * 4. 广告的显示结果记录上报
 *
 *
 * 广告的结果API：
 * Object doSomething(String action, Object... arg);
 */

abstract class AdBaseController : InvocationHandler, OnAdDisplayListener {
    /**
     * The subclass builds the ad into the container here. In showAd, both a false return and a
     * thrown exception are turned into an onAdFailed event.
     */
    abstract fun createAdContainer(context: Context, ad: AdContainer): Boolean
    /**
     * 广告位类型
     */
    abstract fun getAdType(): String

    abstract fun onLayoutChanged(view: ViewGroup, width: Int, height: Int)

    /**
     * Set only in doAdFailedAction and cleared by reset. isNotComplete reads it.
     */
    private var isFailed = false


    var adCallback: AdCallback? = null

    /**
     * When exactly one setting exists and it is still in reservedAdQueue (peek never removes it),
     * closeAd(0) runs on the container showAd has just assigned, and the closed action fires;
     * showAd clears isClosed again right after. A fresh AdReportInfo stamped with the show time
     * then replaces the old one, and any pending delayed close is disposed.
     */
    private fun reset(callback: AdCallback?) {
        if (reservedAdQueue.size == 1 && reservedAdSettingQueue.size == 1) {
            closeAd(0)

        }
        reportInfo = AdReportInfo()
        reportInfo.showTime = System.currentTimeMillis()
        lastShowTime = 0
        isFailed = false
        userCtrAdNotShowing = true
        adCallback = callback
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    private var userCtrAdNotShowing = true

    // A function, not a property: the screens call isUserCtrAdNotShowing() and isEnable() from
    // Kotlin as well as from Java.
    fun isUserCtrAdNotShowing(): Boolean = userCtrAdNotShowing

    /**
     * Resets state by default and returns whatever the five-argument overload returns.
     */
    fun showAd(context: Context, viewGroup: ViewGroup, callback: AdCallback?, vararg arg: Any?): Any? {
        return showAd(context, viewGroup, true, callback, *arg)
    }


    /**
     * The inner showAd returns null only when the controller is stopped. On null, a container is
     * drawn from the reserved queue and tried; if that is also null, the callback receives
     * onAdClosed and its answer becomes the result.
     */
    fun showAd(context: Context, viewGroup: ViewGroup, reset: Boolean, callback: AdCallback?, vararg arg: Any?): Any? {
        var result: Any? = null
        if (ad != null)
            result = showAd(context, viewGroup, reset, callback, ad!!, *arg)
        if (result == null) {
            val container = instanceAdContainer(this)
            if (null != container) result = showAd(context, viewGroup, reset, callback, container, *arg)
        }
        if (null == result) result = callback?.doSomething("onAdClosed")
        return result
    }


    /**
     * Returns the container even when creation fails, so callers get null only when stop() has
     * been called.
     */
    fun showAd(context: Context, viewGroup: ViewGroup, reset: Boolean, callback: AdCallback?, ad: AdContainer, vararg arg: Any?): Any? {
        this.ad = ad
        contextWeakReference = WeakReference(context)
        parentReferences = WeakReference(viewGroup)
        viewGroup.visibility = View.VISIBLE
        // Silences the assigned container's listener if it is an MOnAdDisplayListener, before any
        // reset or creation.
        resetAdDisplayListener()
        if (reset)
            reset(callback)
        isClosed = false
        reportInfo.adResult = 0
        // stopped is checked before and after each step that can take time: a stop() during
        // creation leaves before opening, and a stop() after opening closes the ad just below.
        if (stopped) return null
        if (ad.initPlugin()) {
            LogUtil.d("createAdContainer:", ad)
            try {
                LogUtil.d("[CrashDebug]------>>>> createAdContainer start ")
                val result = createAdContainer(context, ad)
                LogUtil.d("[CrashDebug]------>>>> createAdContainer result ", result)


                if (result) {
                    if (stopped) return null


                    ad.setParentView(viewGroup)
                    ad.open()

                    if (stopped) return null
                    doAdCreatedAction(ad, viewGroup, *arg)

                    // True only for a container that came from the fallback chain, and for such a
                    // container exposure is reported explicitly.
                    if (isUsingReservedAd()) {
                        notifyAdExposure()
                    }
                    LogUtil.d("[CrashDebug]------>>>> createAdContainer end ")
                    if (stopped) ad.close()

                } else {
                    val err = IllegalStateException("Failed to create ad container!")
                    adCallback?.doSomething("onAdFailed", err)
                    // Failures go both to the outside callback and to this controller's own
                    // doSomething, which may switch to the next reserved ad.
                    doSomething("onAdFailed", err)
                }

            } catch (e: Exception) {
                val err = IllegalStateException("Failed to create ad container!")
                adCallback?.doSomething("onAdFailed", err)
                doSomething("onAdFailed", err)

            }
        } else {
            val err = IllegalStateException("Failed to create ad container!")
            adCallback?.doSomething("onAdFailed", err)
            doSomething("onAdFailed", err)
        }

        return ad

    }

    /**
     * Example: with three settings and one already polled, the sizes are 3 and 2, so this is true.
     * A single setting keeps both sizes at 1, so it is false.
     */
    private fun isUsingReservedAd(): Boolean {
        return reservedAdSettingQueue.size > 1 && reservedAdSettingQueue.size != reservedAdQueue.size
    }

    /**
     * Always false with a single setting, so a failure there never retries.
     */
    private fun hasUnusedReservedAd(): Boolean {
        return reservedAdSettingQueue.size > 1 && !reservedAdQueue.isEmpty()

    }

    private fun resetAdDisplayListener() {

        // Events the container still sends afterwards are dropped instead of reaching this
        // controller.
        if (ad != null && ad!!.listener is MOnAdDisplayListener) {
            val onAdDisplay = ad!!.listener as MOnAdDisplayListener?
            onAdDisplay!!.onAdDisplayListener = OnAdDisplayListener { _, _ -> }
        }

    }

    protected abstract fun onAdFailed(throwable: Throwable)

    protected abstract fun onAdCreated(ad: AdContainer, viewGroup: ViewGroup, vararg arg: Any?)

    private fun doAdCreatedAction(ad: AdContainer, viewGroup: ViewGroup, vararg arg: Any?) {
        onAdCreated(ad, viewGroup, *arg)
    }

    private fun doAdFailedAction(throwable: Throwable?) {
        // Requires a non-null throwable; reportErr always passes one.
        val err = throwable!!
        ToastUtils.debugShow(err.message)
        isFailed = true
        onAdFailed(err)
    }

    private val defaultPearAdInterval = 10 * 60 * 1000 // 10min


    /**
     * delay is in milliseconds, and a value of zero or below closes at once. Otherwise any earlier
     * timer is replaced and the close runs on the main thread. If the timer errors, only the
     * closed action runs and the container is not closed.
     */
    fun closeAd(delay: Int) {
        userCtrAdNotShowing = true
        if (delay <= 0) {
            ad?.close()
            doAdClosedAction()
        } else {
            // 延时关闭广告
            if (disposable != null) {
                disposable!!.dispose()
            }
            disposable = Observable.timer(delay.toLong(), TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        ad?.close()
                        doAdClosedAction()
                    }
            ) {
                doAdClosedAction()
            }
        }
    }

    protected abstract fun onAdClosed()

    private var lastShowTime: Long = 0
    private var isClosed = false
    private val closeLock = ReentrantLock()
    private fun doAdClosedAction() {
        // isClosed is tested outside the lock for a quick exit and again inside it. Closes from
        // the timer and from SDK events can therefore run onAdClosed only once per show. If
        // onAdClosed throws, the exception is swallowed and no report is emitted.
        if (!isClosed) {
            closeLock.lock()
            try {
                if (!isClosed) {
                    isClosed = true

                    onAdClosed()

                    // The report is emitted only while isEnable() holds.
                    if (isEnable()) {
                        reportSubject.onNext(reportInfo)
                    }
                }
            } catch (e: Exception) {
            } finally {
                closeLock.unlock()
            }
        }
    }

    private val reportSubject = PublishSubject.create<AdReportInfo>()
    private var disposable: Disposable? = null
    private var reportDisposable: Disposable? = null
    /**
     * This controller's working copy of the shared settings. It is polled in multi-setting mode
     * and refilled by resetReservedAdQueue.
     */
    private val reservedAdQueue = LinkedBlockingDeque<AdContainerHolder>()

    init {
        // The subscriber uploads only reports whose adResult is 0 or above. distinct() drops an
        // AdReportInfo equal to one already emitted, so the object emitted by reportErr and
        // emitted again by doAdClosedAction is uploaded once. reset creates a new object for each
        // show.
        reportDisposable = reportSubject.subscribeOn(Schedulers.io()).distinct().subscribe {

            if (it.adResult >= 0) {

                report(it)
            }


        }
        // The copy reflects only the settings registered before construction; later registrations
        // need resetReservedAdQueue.
        resetReservedAdQueue()
    }

    private fun report(it: AdReportInfo) {
        // adDuration is filled with the current time at the moment of upload.
        it.adDuration = System.currentTimeMillis()

        // The SDK fields are filled from the current ad, which may already be a fallback
        // container.
        if (null != ad) {
            it.adSdkName = ad!!.sdkName
            it.adSdkAppCode = ad!!.getSdkAppCode()
            it.adPluginCode = ad!!.getPluginAppCode()
            it.adSdkVer = ad!!.sdkVer
        }
        it.adType = 0
        it.clientVer = UtilBase.getVersionName()
        it.clientAppCode = UtilBase.getVersionCode() ?: 43
        it.clientPkgName = UtilBase.getPackageName()
        // The slot name is converted to a numeric location by getAdTypeCode.
        it.adLocation = getAdTypeCode(getAdType())
        val _context = UtilBase.getAppContext()
        reportAdReportInfo(_context, it, null)
    }

    /**
     * stop() comes first so that a show still in progress aborts. reportDisposable is disposed
     * before the final closeAd(0), so this last close is not uploaded.
     */
    fun onDestroy() {
        stop()
        ad?.onDestroy()
        if (disposable != null)
            disposable!!.dispose()
        reportDisposable?.dispose()


        closeAd(0)

    }

    fun onPause() {
        ad?.onPause()
    }

    fun onResume() {
        ad?.onResume()
    }

    open fun onStop() {
        ad?.onStop()
    }

    open fun onStart() {
        ad?.onStart()
    }

    var ad: AdContainer? = null

    private var contextWeakReference: WeakReference<Context>? = null
    private var parentReferences: WeakReference<ViewGroup>? = null

    open fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return ad?.onKeyUp(keyCode, event) ?: false
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return ad?.onKeyDown(keyCode, event) ?: false
    }

    /**
     * Return values: false when the slot switched to a reserved ad; true when a failure ended the
     * slot; Unit when the slot closed without an error object; null in every other case.
     */
    override fun doSomething(action: String, vararg args: Any): Any? {
        when (action) {
            "onDisplaying", "onAdExposure" -> {
                adCallback?.doSomething(action, *args)
                reportInfo.adStartDuration = System.currentTimeMillis()
            }
            "onAdConfirm" -> return null
            "onAdCancel" -> return null
            "onAdFailed", "onFailed" -> {
                var errText: String = ""
                var err: Throwable? = null

                if (args.isNotEmpty() && args[0] is Throwable) {
                    err = args[0] as Throwable
                    errText = err.message ?: ""
                } else if (args.isNotEmpty() && args[0] is String) {
                    err = Throwable(args[0] as String)
                    errText = err.message ?: ""
                }


                ToastUtils.debugShow("onFailed: ", errText)

                // Both weak references must still be alive to reopen in the same place. Otherwise
                // the failure branch below ends the slot.
                val _adContext = contextWeakReference?.get()
                val adParent = parentReferences?.get()
                if (_adContext != null && adParent != null && hasUnusedReservedAd()) {
                    // 还有未使用的备用广告时，改用下一个广告
                    val container = instanceAdContainer(this)
                    if (null != container) {
                        // The failed container's listener becomes a no-op, so its later events
                        // cannot close or report this slot.
                        this.ad?.listener = OnAdDisplayListener { _, _ -> }
                        // reset is true, so the fallback gets its own report info. A missing
                        // callback is replaced by one that answers null.
                        showAd(_adContext, adParent, true, this.adCallback ?: AdCallback { _, _ -> null }, container)
                        return false
                    }

                    if (null != err) {
                        reportErr(err)
                        doAdClosedAction()
                        return true
                    }

                    // No container and no error object: the slot closes without an error report.
                    doAdClosedAction()
                    return Unit
                } else {
                    if (null != err) {
                        reportErr(err)
                    } else reportErr(Throwable("Unknown err"))
                    doAdClosedAction()
                    // Removes the saved last-show time, so the next isPassedMinShowInterval call
                    // finds no value and returns true.
                    intervalSaveKey?.let {
                        rmShowInterval(it)
                    }

                    return true
                }
            }
            "onAdClosed", "onClosed" -> {
                doAdClosedAction()

                // The extra listener receives onClosed on every closed event, even when the closed
                // action has already run.
                if (null != extraOnAdDisplayListener) {
                    extraOnAdDisplayListener!!.doSomething("onClosed")
                }
            }
            "onSkipped" -> {
                ToastUtils.debugShow("onSkipped")
            }
            "onTriggered" -> ToastUtils.debugShow("onTriggered")
            "onAdReceive" -> {
                reportInfo.adRequestDuration = System.currentTimeMillis()
            }
            "onAdClicked" -> reportInfo.addAdTapTimes(1)
            "onFinished" -> {
                ToastUtils.debugShow("onFinished")
                // Closing through closeAd also marks the user-controlled ad as not showing.
                closeAd(0)
            }
            "onTerminated" -> {
                closeAd(0)
                ToastUtils.debugShow("onTerminated")
            }
            else -> return null

        }
        return null
    }

    /**
     * Replaced on each reset. doSomething and reportErr change its fields during the show.
     */
    private var reportInfo: AdReportInfo = AdReportInfo()
    private var extraOnAdDisplayListener: OnAdDisplayListener? = null

    // 将广告事件转发给 onAdDisplayListener
    inner class MOnAdDisplayListener constructor(onAdDisplayListener: OnAdDisplayListener)// 广告事件监听器
        : OnAdDisplayListener {
        /**
         * Mutable, so resetAdDisplayListener can cut the forwarding without replacing the wrapper.
         * While it is null, events return null.
         */
        var onAdDisplayListener: OnAdDisplayListener? = onAdDisplayListener

        override fun doSomething(action: String, vararg args: Any): Any? {
            return if (onAdDisplayListener == null) null else onAdDisplayListener!!.doSomething(action, *args)
        }
    }

    companion object {
        /**
         * Shared by every controller. Its offer order is the order in which fallbacks are tried.
         */
        private var reservedAdSettingQueue: Queue<AdContainerHolder> = LinkedBlockingDeque()
        fun addReservedAdContainerHolder(reservedAdContainerHolder: AdContainerHolder) {
            reservedAdSettingQueue.offer(reservedAdContainerHolder)
        }

        /**
         * Instance copies keep their holders until their own resetReservedAdQueue runs.
         */
        fun clearReservedAdSetting() {
            reservedAdSettingQueue.clear()
        }

        const val ADS_ALL_COMPLETE: String = "ADS_ALL_COMPLETE"


        fun exit() {
            // Calls exit on each registered setting holder, in queue order.
            val it = reservedAdSettingQueue.iterator()
            while (it.hasNext()) {
                val adContainerHolder = it.next()
                adContainerHolder.exit()
            }
        }

        // 逐个通知广告库，单个出错只记录日志，不影响其余广告库
        fun onAppCreate(application: Application) {
            for (adContainerHolder in AdManager.adMap.values) {
                try {
                    adContainerHolder.onAppCreate(application)
                } catch (t: Throwable) {
                    LogUtil.e(t)
                }

            }
        }

        fun onAppAttachBaseContext(application: Application, base: Context) {
            // Same pattern as onAppCreate: a failing ad library is logged and the loop goes on.
            for (adContainerHolder in AdManager.adMap.values) {
                try {
                    adContainerHolder.onAppAttachBaseContext(application, base)
                } catch (t: Throwable) {
                    LogUtil.e(t)
                }
            }
        }
    }

    private fun getAdTypeCode(adTypeName: String): Int {
        when (adTypeName) {
            "ad_flash_open" -> return 1
            "ad_play_open" -> return 2
            "ad_pause_open" -> return 3
            "ad_related_open" -> return 7
            "ad_exit_open" -> return 5
            "ad_search_open" -> return 6
            "ad_filmlist_open" -> return 4
        }

        return 999
    }


    /**
     * The key is stored even when adInfo is null, so a later failure can still remove it. A
     * timestamp is saved only when interval is above 0.
     */
    fun saveMinShowInterval(key: String) {
        val adInfo = adInfo
        intervalSaveKey = key
        if (null == adInfo) return
        if (adInfo.interval > 0) {

            SharedPreferencesUtil.instance("MinShowInterval").saveData(UtilBase.getAppContext(), key, System.currentTimeMillis())
        }
    }

    var intervalSaveKey: String? = null

    fun rmShowInterval(key: String) {
        val adInfo = adInfo
        if (null == adInfo) return
        if (adInfo.interval > 0) {

            SharedPreferencesUtil.instance("MinShowInterval").removeKey(UtilBase.getAppContext(), key)
        }
    }

    fun isPassedMinShowInterval(key: String): Boolean {
        val adInfo = adInfo
        // Zero means nothing has been saved under this key, so the ad may show.
        val timeLastShowAd = SharedPreferencesUtil.instance("MinShowInterval").getData(UtilBase.getAppContext(), key, 0L)
        if (timeLastShowAd == 0L) {
            return true
        }
        if (null == adInfo || timeLastShowAd!! <= 0) return false
        val now = System.currentTimeMillis()
        // Example: with interval 600000 and a save made 700000 ms ago, 700000 > 600000 gives true.
        // A stored time with no adInfo gives false.
        return now - timeLastShowAd > adInfo.interval
    }

    fun notifyAdExposure() {
        if (ad != null) ad?.notifyAdExposure()
    }

    fun setExtraOnAdDisplayListener(extraOnAdDisplayListener: OnAdDisplayListener) {
        this.extraOnAdDisplayListener = extraOnAdDisplayListener
    }


    /**
     * 初始化广告对象队列
     */
    fun resetReservedAdQueue() {
        // Locks on this, as instanceAdContainer does, so a refill and a draw cannot interleave.
        synchronized(this) {
            reservedAdQueue.clear()
            for (adContainerHolder in reservedAdSettingQueue) {
                reservedAdQueue.offer(adContainerHolder)
            }
        }
    }

    /**
     * 上报广告展示结果，未指定回调时使用空回调
     */
    private fun reportAdReportInfo(_context: Context, reportInfo: AdReportInfo, callback: Callback<String>?) {
        val reference = WeakReference(_context)
        if (reference.get() == null) {
            return
        }
        // A null map means nothing is sent.
        val map = reportInfo.map
        if (map != null) {
            try {
                // Without a callback the upload result is ignored.
                RetrofitClient.reportTj("ad", map, callback ?: object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                    }

                    override fun onFailure(call: Call<String>, t: Throwable) {
                    }
                })
            } catch (e: Exception) {
                LogUtil.e(e)
                // Upload exceptions are always logged; in debug builds they are also sent to
                // MobclickAgent.
                if (UtilBase.isDebug() && reference.get() != null) {
                    MobclickAgent.reportError(reference.get(), e)
                }
            }
        }
    }


    private fun reportErr(err: Throwable) {
        reportInfo.adFailedMsg = err.message
        // Result 1 marks a failure, and it still passes the subscriber's adResult >= 0 test. The
        // subclass's onAdFailed runs before the report is emitted.
        reportInfo.adResult = 1
        doAdFailedAction(err)

        reportSubject.onNext(reportInfo)
    }

    fun isEnable(): Boolean {

        val currentMillis = System.currentTimeMillis()
        // adValidInterval is 0 and lastShowTime is only ever set to 0, so the time test always
        // holds; the result comes from AdManager.isEnable for this slot type.
        return currentMillis - lastShowTime >= adValidInterval && AdManager.isEnable(getAdType())
    }

    private val adValidInterval: Long
        get() {
            return 0
        }

    val isNotComplete: Boolean
        get() =
            !isFailed || ad?.isBeforeDisplaying == true || ad?.isDisplaying == true

    val adInfo: AdInfo?
        get() {
            return AdManager.getAdInfo(getAdType())
        }

    fun callback(action: String, vararg arg: Any?): Any? {
        return if (adCallback != null) adCallback!!.doSomething(action, *arg) else null
    }

    /**
     * With one setting, peek reuses the same holder on every call. With several, poll hands out
     * each holder once until the next resetReservedAdQueue. Returns null when there are no
     * settings or the copy has run out.
     */
    private fun instanceAdContainer(listener: OnAdDisplayListener): AdContainer? {
        synchronized(this) {
            if (reservedAdSettingQueue.size == 0) {
                return null
            }

            return if (reservedAdSettingQueue.size == 1) {
                //只有一个广告设置时，总是使用同一个广告container
                reservedAdQueue.peek()?.instanceAdContainer(listener, AdManager.getAdInfo(getAdType()))
            } else {
                reservedAdQueue.poll()?.instanceAdContainer(listener, AdManager.getAdInfo(getAdType()))
            }
        }

    }

    fun getControllerVersion(): Int {
        return 0
    }

    fun isFocusedBlocked(event: KeyEvent): Boolean {
        return ad?.isFocusedBlocked(event) ?: false
    }

    fun stop() {
        // Nothing in this class clears the flag, so after stop() every showAd returns before
        // opening an ad.
        stopped = true
    }

    private var stopped = false

}

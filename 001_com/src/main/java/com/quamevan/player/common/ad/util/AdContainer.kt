/*
 * Wraps an ad container object that lives inside a separately loaded plugin and drives it entirely
 * through reflection. A caller sets mClassLoader and container first. Each forwarding method then
 * checks container, and doSomething resolves the plugin class by name through mClassLoader and
 * calls its static doSomething with the container, an action string and any arguments. Failures
 * are logged and turned into null, which the boolean properties read as false. The many
 * create*AdContainer hooks and key handlers are open, with inert defaults.
 */
package com.quamevan.player.common.ad.util

import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

/**
 * adInfo is fixed at construction and may be null; nothing in this class reads it.
 */
abstract class AdContainer(val adInfo: AdInfo?) {
    /**
     * Loader for the plugin's classes; while it is null, every reflective call returns null or is
     * skipped.
     */
    open var mClassLoader: ClassLoader? = null
    /**
     * Plugin-side object passed as the first argument of each reflective call; while it is null,
     * the lifecycle and open/close methods do nothing and the display properties read false.
     */
    open var container: Any? = null
    /**
     * Assigned by setOnAdDisplayListener even when the plugin call is skipped; reading it before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var listener: OnAdDisplayListener

    //相关参数
    abstract val sdkName: String

    abstract val sdkVer: String

    open fun initPlugin(): Boolean {
        return false
    }

    open fun getPluginAppCode(): Int {
        return 0
    }

    open fun getSdkAppCode(): Int {
        return 1
    }

    open fun open() {
        if (container != null) {
            doSomething(container!!, "open")
        }
    }

    open fun openedNoRemove() {
        if (container != null) {
            doSomething(container!!, "openedNoRemove")
        }
    }

    /**
     * autoClose travels inside the vararg array, so the plugin receives it as a boxed Boolean
     * under the same open action as the no-argument overload.
     */
    open fun open(autoClose: Boolean) {
        if (container != null) {
            doSomething(container!!, "open", autoClose)
        }
    }

    open fun close() {
        if (container != null) {
            doSomething(container!!, "close")
        }
    }

    /**
     * Stores the listener first, then hands container and listener to the plugin class's static
     * setOnAdDisplayListener; the call is skipped when container or mClassLoader is null, and a
     * reflective failure only prints its stack trace.
     */
    open fun setOnAdDisplayListener(listener: OnAdDisplayListener) {
        this.listener = listener
        if (container != null && mClassLoader != null) {
            try {
                val cls =
                    mClassLoader!!.loadClass("com.welnolio.adplugin.dangbei.AdContainer")
                // Both parameters are declared as Object, so the lookup matches only a public
                // method with exactly that erased signature.
                val method = cls.getMethod(
                    "setOnAdDisplayListener",
                    Any::class.java,
                    Any::class.java
                )
                // The receiver is null because the plugin method is static.
                method.invoke(null, container!!, listener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    open fun setParentView(view: ViewGroup) {
        if (container != null) {
            doSomething(container!!, "setParentView", view)
        }
    }

    open fun notifyAdExposure() {}

    open fun isFocusedBlocked(event: KeyEvent): Boolean {
        return false
    }

    open fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        return false
    }


    open fun disableClick() {}


    open fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Asks the plugin on every read; a null result, a failed call or a non-Boolean answer all
     * become false through the safe cast.
     */
    open val isDisplaying: Boolean
        get() = if (container != null) {
            doSomething(container!!, "isDisplaying") as? Boolean ?: false
        } else {
            false
        }

    open val isBeforeDisplaying: Boolean
        get() = if (container != null) {
            doSomething(container!!, "isBeforeDisplaying") as? Boolean ?: false
        } else {
            false
        }

    /**
     * Container factory hooks: each defaults to false here and builds nothing.
     */
    open fun createSplashAdContainer(context: Context): Boolean {
        return false
    }

    open fun onStart() {}
    open fun onStop() {}
    open fun createPreAdContainer(context: Context): Boolean {
        return false
    }

    open fun createPauseAdContainer(context: Context): Boolean {
        return false
    }


    open fun createSVItemAdContainer(context: Context): Boolean {
        return false
    }


    open fun createListItemAdContainer(
        context: Context
    ): Boolean {
        return false
    }


    open fun createRecItemAdContainer(
        context: Context
    ): Boolean {
        return false
    }


    open fun createCornerAdContainer(
        context: Context
    ): Boolean {
        return false
    }


    open fun createBannerAdContainer(  context: Context): Boolean {
        return false
    }

    open fun createFullScreenAdContainer(  context: Context): Boolean {
        return false
    }

    open fun createPlayRefAdContainer(context: Context): Boolean {
        return false
    }

    open fun createPlayCompleteAdContainer(  context: Context): Boolean {
        return false
    }

    open fun createVideoAdContainer(
        context: Context
    ): Boolean {
        return false
    }

    open fun createVideoFloatAdContainer(
        context: Context
    ): Boolean {
        return false
    }

    open fun createQuitAdContainer(  context: Context): Boolean {
        return false
    }

    /**
     * Calls the plugin class's static method named by action with the Context and returns what it
     * produces, or null when mClassLoader is null or the lookup or call throws.
     */
    private fun createAdContainer(action: String, context: Context): Any? {
        var subContainer: Any? = null
        if (mClassLoader == null) {
            return null
        }
        try {
            val cls =
                mClassLoader!!.loadClass("com.welnolio.adplugin.dangbei.AdContainer")
            val method = cls.getMethod(action, Context::class.java)
            subContainer = method.invoke(null, context)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return subContainer
    }

    /**
     * Finds the static doSomething(Object, String, Object[]) on the plugin class and passes the
     * vararg array as one argument, so a call such as doSomething(c, "close") sends a zero-length
     * array. getDeclaredMethod requires the method to be declared on that class itself, not
     * inherited.
     */
    open fun doSomething(obj: Any, action: String, vararg parameterTypes: Any): Any? {
        var retObj: Any? = null
        if (mClassLoader == null) {
            return null
        }
        try {
            val cls =
                mClassLoader!!.loadClass("com.welnolio.adplugin.dangbei.AdContainer")
            val method =
                cls.getDeclaredMethod("doSomething", Any::class.java, String::class.java, parameterTypes.javaClass)
            retObj = method.invoke(null, obj, action, parameterTypes)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        return retObj
    }

    open fun onPause() {
        if (container != null) {
            doSomething(container!!, "onPause")
        }
    }

    open fun onResume() {
        if (container != null) {
            doSomething(container!!, "onResume")
        }
    }

    open fun onDestroy() {
        if (container != null) {
            doSomething(container!!, "onDestroy")
        }
    }

    /**
     * AD_CLASS names the same plugin class the reflective methods load; loadAD and installAD
     * always return false.
     */
    companion object {
        const val AD_NAME = "AdPlugin"
        const val AD_PACKAGE_NAME = "com.welnolio.adplugin"
        const val AD_CLASS = "com.welnolio.adplugin.dangbei.AdContainer"
        fun loadAD(): Boolean {
            return false
        }

        fun installAD(pluginPath: String): Boolean {
            return false
        }
    }
}

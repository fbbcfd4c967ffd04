/*
 * Loads a parsing plug-in from a dex jar in the app's private "dex" directory, then forwards
 * player requests to it through doSomeThing, which takes a method-name string and arguments.
 * loadPluginInJar picks the jar to load: a cached download that still passes its md5 check, a
 * fresh download, or the copy bundled as a raw resource. It then loads that jar's class into this
 * class's loader. The companion fields plugin and ifNeedCheckUpgrade are the shared state that the
 * other methods read. pluginParse drives parsing and may retry once, and the other helpers turn
 * plug-in results into headers, quality pairs, support codes, icons and error text.
 */
package com.quamevan.player.common.plugins

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import com.quamevan.player.common.DownloadUtils
import com.quamevan.player.common.FileFunction
import com.quamevan.player.common.FileUtils
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.R
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.api.retrofit.RetrofitClient
import com.quamevan.player.common.api.retrofit.model.UpdateInfo
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * All state lives in the companion object, so one loaded plug-in and one upgrade flag are shared
 * by every caller in the process.
 */
class PluginMidWareManager {
    companion object {
        val SOURCE_SOHU = "搜狐"
        val SOURCE_YOUKU = "优酷"
        val SOURCE_BT_DYG = "电影港"
        val SOURCE_BILIBILI = "哔哩哔哩"
        val SOURCE_MANGGUO = "芒果"
        val SOURCE_TECENT = "腾讯"
        val SOURCE_AIQIYI = "爱奇艺"
        val SOURCE_TUDOU = "土豆"
        val SOURCE_BEST_TV = "百事通"
        val SOURCE_PIAN_SO = "片搜网"
        val SOURCE_KANKANWU = "看看屋"

        /**
         * The SharedPreferences file name and keys that record the md5 and app code of the last
         * successful download, read back by getCachedVersion.
         */
        private val KEY_DL_PLUGIN = "DL_PLUGIN"
        private val KEY_DL_PLUGIN_MD5 = "MD5"
        private val KEY_DL_PLUGIN_APP_CODE = "APP_CODE"
        /**
         * Null until loadPlugin succeeds; while it is null, most forwarding methods return null or
         * CODE_NOT_EXIST.
         */
        var plugin: BasePluginDefault? = null

        /**
         * When true, the next loadPluginInJar call queries the server and reloads even if a
         * plug-in is loaded; every load clears it, and forceUpdate or a failed retry in
         * pluginParse sets it again.
         */
        var ifNeedCheckUpgrade = true

        const val CODE_NO_ERROR = 0
        const val CODE_NOT_EXIST = 3001
        const val CODE_NOT_SUPPORT = 3002
        const val CODE_IS_VIP = 3003

        /**
         * Evaluated when the companion is first initialised, so the app context from UtilBase must
         * already exist at that point.
         */
        val pluginDir = UtilBase.getAppContext().getDir("dex", Context.MODE_PRIVATE).absoluteFile.toString() + File.separator
        val pluginPkg: String = pluginDir + "plugins_dex.jar"

        fun pluginParse(url: String, source: String, isRetry: Boolean): NewVideoInfo? {
            val code = loadPluginInJar(pluginPkg, false)
            var info = parser(plugin, url, source)
            if (plugin == null) {
                LogUtil.e("第一次获取Plugin失败")
            }
            // The retry runs only when the load code equals DownloadUtils.CODE_NO_ERROR. The first
            // load already cleared ifNeedCheckUpgrade, so this second call reloads only if plugin
            // is still null.
            if (info == null && code == DownloadUtils.CODE_NO_ERROR) {
                LogUtil.e("第一次解析失败")
                loadPluginInJar(pluginPkg, true)
                info = parser(plugin, url, source)
                if (plugin == null) {
                    LogUtil.e("第二次获取Plugin失败")
                }
                // A retry that still yields no info sets the flag, so the next call checks the
                // server again.
                ifNeedCheckUpgrade = info == null
            }
            return info
        }

        /**
         * Uses a two-step protocol: "parserNew" must return another BasePluginDefault, which is
         * then asked for "getNewVideoInfo" and "isVip". Any other result type gives null. When
         * isVip is true, CODE_IS_VIP replaces the code the plug-in set.
         */
        private fun parser(plugin: BasePluginDefault?, url: String, source: String): NewVideoInfo? {
            val o = plugin?.doSomeThing("parserNew", url, source)
            if (o != null && o is BasePluginDefault) {
                val ret = o.doSomeThing("getNewVideoInfo")
                val isVip = o.doSomeThing("isVip")
                if (ret != null && ret is NewVideoInfo) {
                    ret.code = if (isVip is Boolean && isVip) CODE_IS_VIP else ret.code
                    return ret
                }
            }
            return null
        }

        /**
         * Returns CODE_NO_ERROR at once when a plug-in is loaded and no upgrade check is pending.
         * Otherwise it asks the server for an update, chooses the jar, loads it and clears
         * ifNeedCheckUpgrade. A network exception is only logged and leaves updateInfo null, which
         * sends control to the local branch.
         */
        fun loadPluginInJar(pluginPkg: String, forceUseLocal: Boolean): Int {
            if (plugin == null || ifNeedCheckUpgrade) {
                var updateInfo: UpdateInfo? = null
                val sUtil = SharedPreferencesUtil.instance(KEY_DL_PLUGIN)
                val cachedAppCode = getCachedVersion(sUtil)
                try {
                    // The reported version is the larger of the valid cached app code and
                    // getVersionCode().
                    updateInfo = RetrofitClient.checkVersion("super_video_player",
                            "android",
                            if (cachedAppCode > getVersionCode()) cachedAppCode else getVersionCode())
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
                var code = CODE_NO_ERROR
                // Keep the cached jar while its md5 still matches, otherwise download it; fall back to the bundled plugin
                if (!forceUseLocal && updateInfo != null && updateInfo.url != null) {
                    if (!TextUtil.isEmpty(updateInfo.md5) && File(pluginPkg).exists()
                                    && !FileFunction.fileIsExpire(pluginPkg, updateInfo.md5)) {
                        code = DownloadUtils.CODE_NO_ERROR
                    } else {
                        // A missing or mismatched jar is removed first. A failed download or an
                        // IOException then writes the bundled copy, and the code is still reported
                        // as CODE_NO_ERROR.
                        File(pluginPkg).delete()
                        try {
                            code = DownloadUtils.downloadFileSync(updateInfo.url!!, null, pluginPkg, updateInfo.md5)
                            if (code != CODE_NO_ERROR) {
                                code = CODE_NO_ERROR
                                copyLocalPlugin(pluginPkg)
                            } else {
                                // The md5 and app code are stored only after a successful download
                                // that came with a non-empty md5, and getCachedVersion relies on
                                // both.
                                if (!TextUtil.isEmpty(updateInfo.md5)) {
                                    sUtil.saveData(UtilBase.getAppContext(), KEY_DL_PLUGIN_MD5, updateInfo.md5)
                                    sUtil.saveData(UtilBase.getAppContext(), KEY_DL_PLUGIN_APP_CODE, updateInfo.appcode)
                                }
                            }
                        } catch (e: IOException) {
                            code = CODE_NO_ERROR
                            copyLocalPlugin(pluginPkg)
                        }
                    }
                } else {
                    // Without usable update info, or when forced local, a cached download newer
                    // than the built-in version is kept. For example, a cached 50 against
                    // getVersionCode() 48 keeps the jar, while 0 (no valid cache) copies the
                    // bundled one.
                    if (cachedAppCode > getVersionCode()) {
                        code = CODE_NO_ERROR
                    } else {
                        code = CODE_NO_ERROR
                        copyLocalPlugin(pluginPkg)
                    }
                }
                // If this returns null, the plugin == null check makes the next call try loading
                // again.
                plugin = loadPlugin(pluginPkg)
                ifNeedCheckUpgrade = false
                return code
            }
            return CODE_NO_ERROR
        }

        /**
         * Returns the stored app code only if it is greater than getVersionCode(), the jar exists
         * and fileIsExpire is false for the stored md5. Otherwise it returns 0, and a fresh
         * install also gives 0 through the default.
         */
        private fun getCachedVersion(sUtil: SharedPreferencesUtil): Int {
            val md5 = sUtil.getData(UtilBase.getAppContext(), KEY_DL_PLUGIN_MD5, "")
            val appCode = sUtil.getData(UtilBase.getAppContext(), KEY_DL_PLUGIN_APP_CODE, 0) as Int
            return if (appCode > getVersionCode() && File(pluginPkg).exists()
                    && !FileFunction.fileIsExpire(pluginPkg, md5.toString())) {
                appCode
            } else {
                0
            }
        }

        /**
         * Only sets the flag; the server check happens on the next loadPluginInJar call.
         */
        fun forceUpdate() {
            ifNeedCheckUpgrade = true
        }

        // UpdateDBActivity calls this once the plug-in is loaded; it hands the plug-in the context
        fun appInit(context: Context) {
            plugin?.doSomeThing("appInit", context)
        }

        /**
         * Writes the plug-in bundled as raw resource plugins_dex to the given path.
         */
        private fun copyLocalPlugin(pluginPath: String) {
            FileUtils.copyRawTo(UtilBase.getAppContext(), R.raw.plugins_dex, pluginPath, true)
        }

        /**
         * Makes the jar's classes reachable from this class's loader, then creates
         * PluginMidWareApi2 through that loader. On API 24 and later the jar is installed as a
         * secondary dex with pluginDir as its directory; below 24, DexLoaderUtil injects it.
         * ClassCastException and ClassNotFoundException give null, and other exceptions propagate.
         */
        fun loadPlugin(pluginPath: String): BasePluginDefault? {
            try {
                val dexes = ArrayList<File>()
                dexes.add(File(pluginPkg))
                if (Build.VERSION.SDK_INT >= 24) {
                    MultiDexLoader.installSecondaryDexes<File>(this.javaClass.classLoader,
                            File(pluginDir),
                            dexes)
                } else {
                    DexLoaderUtil.injectAboveEqualApiLevel14(pluginPath,
                            UtilBase.getAppContext().getDir("dex", Context.MODE_PRIVATE).absolutePath,
                            null,
                            "com.quamevan.player.common.plugins.PluginMidWareApi2")
                }
                return DexLoaderUtil.loadClass(this.javaClass.classLoader, "com.quamevan.player.common.plugins.PluginMidWareApi2").newInstance() as BasePluginDefault
            } catch (e: ClassCastException) {
                e.printStackTrace()
                return null
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Icons are cached in cacheDir under the origin name and downloaded synchronously on a
         * miss. ic_video_tv is returned when no plug-in is loaded, the plug-in gives no URL, or
         * the download leaves no file.
         */
        fun getOriginDrawable(origin: String): Drawable? {
            if (plugin != null) {
                val url = plugin!!.getOriginDrawable(origin)
                if (url != null) {
                    val path = UtilBase.getAppContext().cacheDir.absolutePath + File.separator + origin
                    return if (File(path).exists())
                        BitmapDrawable(UtilBase.getAppContext().resources, path)
                    else {
                        DownloadUtils.downloadFileSync(url, null, path, null)
                        if (File(path).exists())
                            BitmapDrawable(UtilBase.getAppContext().resources, path)
                        else
                            ContextCompat.getDrawable(UtilBase.getAppContext(), R.drawable.ic_video_tv)
                    }
                }
            }
            return ContextCompat.getDrawable(UtilBase.getAppContext(), R.drawable.ic_video_tv)
        }

        /**
         * Starts a load when none is present and returns 0 if the plug-in is still missing after
         * it.
         */
        fun getPluginVersionCode(): Int {
            if (plugin == null) {
                loadPluginInJar(pluginPkg, false)
            }
            return if (plugin != null) {
                plugin!!.versionCode
            } else {
                0
            }
        }

        fun getPlayerType(vararg arg: String): String? {
            if (plugin != null) {
                plugin!!.doSomeThing(arg)
                return null
            }
            return null
        }

        /**
         * The plug-in translates every code except CODE_IS_VIP, which parser sets itself and which
         * gets a fixed message here. Returns null when no plug-in is loaded.
         */
        fun getErrStr(code: Int): String? {
            if (plugin != null) {
                // Loads only when a plug-in already exists, so this honours a pending upgrade
                // check but never performs a first load.
                loadPluginInJar(pluginPkg, false)
            }
            return if (plugin is BasePluginDefault) {
                if (code == PluginMidWareManager.CODE_IS_VIP) {
                    "视频链接由免费转变为Vip"
                } else {
                    plugin?.doSomeThing("getErrStr", code)?.toString()
                }
            } else
                null
        }

        /**
         * Needs exactly two arguments. Joins the plug-in's header map into one string under the
         * key "headers", each entry as "Name: value\r\n", in the map's iteration order. For
         * example, {Referer=a, UA=b} becomes "Referer: a\r\nUA: b\r\n".
         */
        fun getPlayHeader(vararg arg: String): Map<String, String>? {
            if (arg.size == 2) {
                val result = getPlayHeaderMap(*arg)
                if (result != null) {
                    var headersStr = ""
                    val headers = HashMap<String, String>()
                    for (key in result.keys) {
                        headersStr += key.toString() + ": " + result[key] + "\r\n"
                    }
                    headers["headers"] = headersStr
                    return headers
                }
            }
            return null
        }

        /**
         * Keeps entries separate and turns each value into a string. Unlike getPlayHeader, it
         * returns an empty map, not null, when the plug-in gives no map.
         */
        fun getIjkPlayHeader(vararg arg: String): Map<String, String>? {
            if (arg.size != 2) return null
            val result = getPlayHeaderMap(*arg)
            val headers = HashMap<String, String>()
            if (result != null) {
                for (key in result.keys) {
                    headers[key.toString()] = "${result[key]}"
                }
            }
            return headers
        }

        /**
         * Accepts only a Pair in which both elements are Strings; anything else gives null.
         */
        fun filterQuality(info: NewVideoInfo): Pair<String, String>? {
            if (plugin != null) {
                loadPluginInJar(pluginPkg, false)
            }
            if (plugin is BasePluginDefault) {
                val result = plugin!!.doSomeThing("filterQuality", info)
                if (result != null && result is Pair<*, *> && result.first is String && result.second is String) {
                    return Pair(result.first.toString(),
                            result.second.toString())
                }
            }
            return null
        }

        /**
         * arg[0] is the plug-in method name and arg[1] its single argument, as in getHeaders
         * passing "headers" and the source.
         */
        fun getPlayHeaderMap(vararg arg: String): Map<*, *>? {
            if (plugin != null) {
                loadPluginInJar(pluginPkg, false)
            }
            if (plugin is BasePluginDefault && arg.size == 2) {
                val result = plugin!!.doSomeThing(arg[0], arg[1])
                if (result != null && result is Map<*, *>) {
                    return result
                }
            }
            return null
        }

        /**
         * Maps the plug-in's answer: true gives CODE_NO_ERROR, false gives CODE_NOT_SUPPORT, and a
         * non-Boolean answer or a missing plug-in gives CODE_NOT_EXIST. Never triggers a load.
         */
        fun isSupport(source: String): Int {
            return if (plugin != null) {
                if (plugin is BasePluginDefault) {
                    val isSupport = plugin!!.doSomeThing("source_support", source, UtilBase.getVersionCode(), UtilBase.getAppContext().packageName)
                    if (isSupport is Boolean && isSupport) {
                        CODE_NO_ERROR
                    } else if (isSupport is Boolean && !isSupport) {
                        CODE_NOT_SUPPORT
                    } else {
                        CODE_NOT_EXIST
                    }
                } else {
                    CODE_NOT_EXIST
                }
            } else {
                CODE_NOT_EXIST
            }
        }

        private fun getHeaders(source: String): Map<String, String>? {
            val options = getPlayHeader("headers", source)
            if (options != null) {
                var headersStr = ""
                val headers = HashMap<String, String>()
                for (key in options.keys) {
                    headersStr += key.toString() + ": " + options[key] + "\r\n"
                }
                headers["headers"] = headersStr
                return headers
            }
            return null
        }

        /**
         * Deletes the whole directory that holds a .concat file; other paths are ignored.
         */
        private fun deleteCachedConcat(concat: String) {
            if (concat.endsWith(".concat")) {
                val cacheFolder = concat.substring(0, concat.lastIndexOf(File.separator))
                FileUtils.deleteFolder(cacheFolder)
            }
        }

        /**
         * Copies an existing local .concat file to dest, deletes its source folder and returns
         * dest. Other input, or a failed copy, returns url unchanged and deletes nothing.
         */
        fun pullAwayConcat(url: String, dest: String): String? {
            val concatFile = File(url)
            if (url.endsWith(".concat") && concatFile.exists()) {
                val destFile = File(dest)
                // An existing dest file is deleted beforehand only when its parent folder already
                // existed.
                if (!destFile.parentFile.exists()) {
                    destFile.parentFile.mkdirs()
                } else if (destFile.exists()) {
                    destFile.delete()
                }
                if (FileFunction.copyFile(concatFile.absolutePath, destFile.absolutePath)) {
                    val cacheFolder = url.substring(0, url.lastIndexOf(File.separator))
                    FileUtils.deleteFolder(cacheFolder)
                    return dest
                }
            }
            return url
        }

        /**
         * The cast is unchecked: null passes through, but a non-null result that is not an array
         * throws.
         */
        fun getOriginOrder(): Array<Any>? {
            if (plugin != null) {
                loadPluginInJar(pluginPkg, false)
            }
            return if (plugin is BasePluginDefault) {
                plugin!!.doSomeThing("getOriginOrder", null) as Array<Any>?
            } else {
                return null
            }
        }

        /**
         * Returns null when "heads" is missing or its value is not a LinkedHashMap.
         */
        fun pickUpHeadExtra(src: HashMap<*, *>): LinkedHashMap<*, *>? {
            return if (src.containsKey("heads")) {
                src["heads"] as? LinkedHashMap<*, *>
            } else null
        }

        /**
         * Returns null when "tails" is missing or its value is not a LinkedHashMap.
         */
        fun pickUpTailExtra(src: HashMap<*, *>): LinkedHashMap<*, *>? {
            return if (src.containsKey("tails")) {
                src["tails"] as? LinkedHashMap<*, *>
            } else null
        }

        /**
         * A cached or downloaded jar is preferred over the bundled one only when its app code is
         * greater than this value.
         */
        fun getVersionCode(): Int {
            return 48
        }
    }
}

package com.quamevan.player.common.ad

import android.content.Context
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.util.AdContainer
import dalvik.system.DexClassLoader
import java.io.File

/**
 * The raw ad plug-in: a dex jar whose entry class is AdContainer.AD_CLASS. installAD opens the
 * jar, loadAD tells whether the entry class can be loaded.
 */
class AdUtil {
    companion object {
        /**
         * The loader of the installed jar; before any install, the app's own loader is tried.
         */
        private var adClassLoader: ClassLoader? = null

        /**
         * False while the plug-in's entry class is absent, true once it loads.
         */
        fun loadAD(): Boolean {
            val loader = adClassLoader ?: AdUtil::class.java.classLoader ?: return false
            return try {
                Class.forName(AdContainer.AD_CLASS, true, loader)
                true
            } catch (e: ClassNotFoundException) {
                false
            } catch (e: LinkageError) {
                LogUtil.e(e)
                false
            }
        }

        /**
         * Opens the plug-in jar at pluginPath for loadAD. False when there is no such file or it
         * cannot be opened.
         */
        fun installAD(pluginPath: String): Boolean {
            val file = File(pluginPath)
            if (!file.isFile) {
                return false
            }
            return try {
                // Android 14 loads no code from a file that the app can still write.
                file.setReadOnly()
                val optimizedDir = UtilBase.getAppContext().getDir("ad_dex", Context.MODE_PRIVATE)
                adClassLoader = DexClassLoader(file.absolutePath, optimizedDir.absolutePath, null,
                        AdUtil::class.java.classLoader)
                true
            } catch (e: Exception) {
                LogUtil.e(e)
                false
            }
        }

        /**
         * Closes a finished ad and lets its plug-in object go, so the next show builds a new one.
         */
        fun closeAd(ad: AdContainer) {
            ad.close()
            ad.onDestroy()
            ad.container = null
        }
    }
}

/*
 * On a click, downloads an APK from the given URL on an IO thread into a fixed file in the ad
 * download directory. It then hands the file path to the installer on the main thread. A path is
 * emitted only when the download returns no error, so an install only follows a download that
 * reported success.
 */
package com.quamevan.player.ad.xpand

import android.view.View
import com.quamevan.player.common.DownloadUtils
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

internal class XPandAdDownloadClickListener(private val url: String?) : View.OnClickListener {
    override fun onClick(v: View) {
        val sdDir = UtilBase.getAdDlSdcard()
        // Without a download directory, the click only shows a failure toast and nothing is
        // fetched.
        if (sdDir != null) {
            val dir = sdDir + File.separator
            ToastUtils.show("资源后台下载中...")
            Observable.create<String> { emitter: ObservableEmitter<String> ->
                val filePath = dir + "ad_dl.apk"
                val f = File(filePath)
                // Any file already at this path is deleted before the download, so each download
                // starts from an empty path.
                if (f.exists()) {
                    f.delete()
                }
                val result = DownloadUtils.downloadFileSync(url, null, filePath, null)
                if (result == DownloadUtils.CODE_NO_ERROR) {
                    emitter.onNext(filePath)
                }
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ path: String ->
                        val file = File(path)
                        // This checks again that the file exists before installing.
                        if (file.exists()) {
                            UtilBase.installApkByIntent(path)
                        }
                    })
        } else {
            ToastUtils.show("资源后台下载失败！")
        }
    }

}

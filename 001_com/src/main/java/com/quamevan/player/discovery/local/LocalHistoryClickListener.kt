package com.quamevan.player.discovery.local

import android.content.Context
import android.view.View

import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.discovery.R

import java.io.File

/**
 * The history button of the local video list: plays the last video opened (VideoController keeps
 * it).
 */
class LocalHistoryClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        val path: String? = SharedPreferencesUtil.instance("LocalPlayHistory").getData(context, "Path", "")
        when {
            path.isNullOrEmpty() -> ToastUtils.show(context.getString(R.string.lv_no_history))
            // a file played before may be gone since
            path.startsWith("/") && !File(path).isFile -> ToastUtils.show(context.getString(R.string.failed_to_get_local_video_file))
            else -> VideoController.openPlayPage(context, path)
        }
    }
}

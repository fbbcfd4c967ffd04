/*
 * Drives a SuperPlayer found in the given root view through a PlayerOperator that is set up for
 * pure mode, playing a URL in place. The constructor wires views, then the controller, then the
 * listeners, and then applies pure mode, and it must finish before play or stop are used. The
 * companion takes a different path: it records the URL and starts a separate player activity
 * instead.
 */
package com.quamevan.player.discovery.local

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.discovery.R
import com.quamevan.player.play.controller.PlayerOperator
import com.quamevan.player.play.controller.PlayerPresenter
import com.quamevan.player.play.widget.SuperPlayer

import java.util.concurrent.atomic.AtomicInteger

class VideoController constructor(activity: Activity, rootView: View) {
    private val playerOperator = PlayerOperator()
    private lateinit var player: SuperPlayer
    private val idGen = AtomicInteger()
    private lateinit var playerWrapper: ViewGroup
    private lateinit var loadingWrapper: View

    init {
        player = rootView.findViewById<SuperPlayer>(R.id.video_play_super_player)!!
        // 初始化视频播控器
        playerOperator.initPlayerViews(rootView)
        playerOperator.initController(
            activity,
            player.mCustomMediaController.layoutParams
        )
        // The listener gets the generator's current value as its id when it is created.
        playerOperator.initListeners(
            VideoPlayerListener(
                this,
                rootView,
                PlayerPresenter(rootView),
                playerOperator,
                true,
                idGen.get()
            ),
            VideoPositionChangeListener
        )
        playerOperator.applyPureMode()
        // These wrappers are looked up only after pure mode is applied.
        playerWrapper = rootView.findViewById<ViewGroup>(R.id.pure_player_wrapper)!!
        loadingWrapper = rootView.findViewById<View>(R.id.pure_player_loading_wrapper)!!
    }

    fun play(url: String) {
        playerOperator.playId = 0
        // The User-Agent comes from the default settings of a freshly built WebView, and it is
        // sent with a leading space in its value.
        val userAgent = WebView(UtilBase.getAppContext()).settings.userAgentString
        playerOperator.play(
                url,
                -1,
                mutableMapOf(Pair("User-Agent", " $userAgent")),
                true,
                false,
                true
        )
    }

    fun stop() {
        playerOperator.releaseVideoView(true)
    }

    companion object {
        fun openPlayPage(context: Context, url: String) {
            // Each call overwrites the single Path entry in LocalPlayHistory, so only the last
            // opened URL is kept.
            SharedPreferencesUtil
                .instance("LocalPlayHistory")
                .saveData(context, "Path", url)
            val intent =
                Intent(context, UtilBase.getPurePlayerActivityClass())
            intent.putExtra("PureUrl", url)
            context.startActivity(intent)
        }
    }
}

package com.quamevan.player.discovery.local

import android.view.View

import com.quamevan.player.discovery.R
import com.quamevan.player.play.controller.PlayerListener
import com.quamevan.player.play.controller.PlayerOperator
import com.quamevan.player.play.controller.PlayerPresenter

import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * The pure player's listener: a video plays as soon as it is ready (no ads in the pure player), the
 * opening tip goes once it is ready or has failed, and a video that has ended lets the player go.
 */
class VideoPlayerListener(private val controller: VideoController,
                          private val rootView: View,
                          playerPresenter: PlayerPresenter,
                          playerOperator: PlayerOperator,
                          isLocalPath: Boolean,
                          playId: Int) : PlayerListener(playerPresenter, playerOperator, isLocalPath, playId) {

    override fun onPrepared(mp: IMediaPlayer) {
        hideOpening()
        resumePlay(false)
    }

    override fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
        hideOpening()
        return super.onError(mp, what, extra)
    }

    override fun onComplete(mp: IMediaPlayer) {
        controller.stop()
    }

    private fun hideOpening() {
        rootView.findViewById<View>(R.id.pure_player_loading_wrapper)?.visibility = View.GONE
    }
}

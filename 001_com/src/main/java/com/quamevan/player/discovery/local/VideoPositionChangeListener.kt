package com.quamevan.player.discovery.local

import com.quamevan.player.play.widget.MediaController

/**
 * The pure player's position listener: it keeps no position and never moves on to another video.
 */
object VideoPositionChangeListener : MediaController.OnPositionChangeListener {
    override fun onPositionChanged(player: MediaController.MediaPlayerControl?, currentPosition: Long): Boolean = false
}

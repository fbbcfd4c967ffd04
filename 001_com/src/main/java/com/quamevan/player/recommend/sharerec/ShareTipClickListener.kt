package com.quamevan.player.recommend.sharerec

/**
 * What runs after the "share to unlock" check: playing the film, once the tip was answered or was
 * not needed.
 */
interface ShareTipClickListener {
    fun action()
}

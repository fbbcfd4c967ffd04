package com.quamevan.player.discovery.local

/**
 * A folder holding local videos, with their count and total size.
 */
class LocalVideoFolder(val path: String, val name: String) {
    var count: Int = 0
    var size: Long = 0
    val videos: MutableList<LocalVideo> = mutableListOf()
}

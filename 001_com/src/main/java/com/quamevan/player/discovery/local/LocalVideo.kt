package com.quamevan.player.discovery.local

/**
 * A video file of the device: duration in ms (0 when unknown), ratio as "width×height" ("" when
 * unknown).
 */
class LocalVideo(val path: String, val name: String, val size: Long, val duration: Long, val ratio: String)

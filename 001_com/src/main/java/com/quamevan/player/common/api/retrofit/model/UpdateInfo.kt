package com.quamevan.player.common.api.retrofit.model

/**
 * The plug-in version that get_version offers: its app code, where to download it, and its md5.
 */
class UpdateInfo {
    var appcode: Int = 0
    var url: String? = null
    var md5: String? = null
}

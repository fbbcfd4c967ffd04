package com.quamevan.player.discovery.local

import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.rcy.ListItem

/**
 * A folder row of the local video list; a tap opens or closes its video rows.
 */
class LocalVideoFolderItem(val data: LocalVideoFolder, private val viewType: Int) : ListItem {
    override fun getLayoutId(): Int = R.layout.item_local_video_folder

    override fun getViewType(): Int = viewType

    override fun getItemData(): Any = data
}

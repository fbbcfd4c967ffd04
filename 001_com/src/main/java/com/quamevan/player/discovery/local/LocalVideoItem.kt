package com.quamevan.player.discovery.local

import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.rcy.ListItem

/**
 * A video row of the local video list, under its folder row (parent) when it has one.
 */
class LocalVideoItem(val parent: LocalVideoFolderItem?, val data: LocalVideo, private val viewType: Int) : ListItem {
    override fun getLayoutId(): Int = R.layout.item_local_vieo

    override fun getViewType(): Int = viewType

    override fun getItemData(): Any = data
}

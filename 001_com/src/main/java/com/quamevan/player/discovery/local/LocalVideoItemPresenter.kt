package com.quamevan.player.discovery.local

import android.content.Context
import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.databinding.ItemLVBinding
import com.quamevan.player.discovery.rcy.ItemPresenter
import com.quamevan.player.discovery.rcy.ItemViewHolder
import com.quamevan.player.discovery.rcy.ListAdapter
import com.quamevan.player.discovery.rcy.ListItem

import java.io.File

/**
 * Rows of the local video list: a folder row (view type 1) opens or closes its videos; a video row
 * (view type 0, ItemLVBinding) plays the video in the pure player, and slid open, deletes the file.
 */
class LocalVideoItemPresenter(private val fragment: LocalVideoListFragment,
                              private val context: Context,
                              recyclerView: RecyclerView) : ItemPresenter<ListItem>(recyclerView) {

    override fun getViewIds(): Array<Int>? = arrayOf(R.id.lv_folder_name, R.id.lv_folder_info)

    override fun getLayoutId(viewType: Int): Int =
        if (viewType == 1) R.layout.item_local_video_folder else R.layout.item_local_vieo

    override fun update(holder: ItemViewHolder?, data: ListItem?) {
        super.update(holder, data)
        holder ?: return
        when (data) {
            is LocalVideoFolderItem -> {
                holder.getView<TextView>(R.id.lv_folder_name)?.text = data.data.name
                holder.getView<TextView>(R.id.lv_folder_info)?.text =
                    context.getString(R.string.lv_folder_info, data.data.count, TextUtil.formatSize(data.data.size))
                holder.itemView.setOnClickListener { fragment.toggleFolder(data) }
            }
            is LocalVideoItem -> {
                val binding = DataBindingUtil.getBinding<ItemLVBinding>(holder.itemView) ?: ItemLVBinding.bind(holder.itemView)
                binding.item = data
                binding.executePendingBindings()
                (holder.itemView as? SwipeItemLayout)?.close()
                (holder.itemView as? SwipeItemLayout)?.getChildAt(0)?.setOnClickListener {
                    VideoController.openPlayPage(context, data.data.path)
                }
                binding.itemLvSwipeDel.setOnClickListener { delete(data) }
            }
        }
    }

    private fun delete(item: LocalVideoItem) {
        val file = File(item.data.path)
        if (file.exists() && !file.delete()) {
            ToastUtils.show(context.getString(R.string.lv_delete_failed))
            return
        }
        val adapter = recyclerView.adapter as? ListAdapter ?: return
        adapter.removeItem(item)
        item.parent?.let { folder ->
            folder.data.videos.remove(item.data)
            fragment.updateFolder(folder)
            if (folder.data.videos.isEmpty()) adapter.removeItem(folder) else adapter.updateItem(folder)
        }
    }
}

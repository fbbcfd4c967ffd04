package com.quamevan.player.discovery.live.model

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.rcy.BindableItem
import com.quamevan.player.live.Channel

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A channel row of a category page of the live page; cgId is the category's id.
 */
class ChannelItem(val data: Channel, val cgId: Long, private val viewType: Int) : BindableItem {
    val isSelected = AtomicBoolean(false)

    override fun getLayoutId(): Int = R.layout.item_live_channel

    override fun getViewType(): Int = viewType

    override fun getItemData(): Any = data

    override fun bindView(itemView: View) {
        itemView.isSelected = isSelected.get()
        val color = ContextCompat.getColor(itemView.context, if (isSelected.get()) R.color.blueStatus else R.color.live_text_normal)
        itemView.findViewById<TextView>(R.id.live_channel_num)?.apply {
            text = data.channelNum.toString()
            setTextColor(color)
        }
        itemView.findViewById<TextView>(R.id.live_channel_name)?.apply {
            text = data.name
            setTextColor(color)
        }
    }
}

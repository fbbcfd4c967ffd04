package com.quamevan.player.discovery.live.model

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.rcy.BindableItem
import com.quamevan.player.live.Stream

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A source chip of the live page: one stream of the channel that plays.
 */
class StreamItem(val data: Stream, private val viewType: Int) : BindableItem {
    val isSelected = AtomicBoolean(false)

    override fun getLayoutId(): Int = R.layout.item_channel_stream

    override fun getViewType(): Int = viewType

    override fun getItemData(): Any = data

    override fun bindView(itemView: View) {
        val selected = isSelected.get()
        itemView.isSelected = selected
        (itemView as? TextView)?.apply {
            text = data.definition
            setTextColor(ContextCompat.getColor(context, if (selected) R.color.blueStatus else R.color.live_text_normal))
        }
    }
}

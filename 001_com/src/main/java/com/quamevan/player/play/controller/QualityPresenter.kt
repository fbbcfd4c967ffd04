package com.quamevan.player.play.controller

import android.support.v7.widget.RecyclerView
import android.util.Pair
import android.view.View
import android.widget.TextView
import java.util.concurrent.atomic.AtomicReference

/**
 * The player's quality picker: the button naming the quality played, the list of qualities and
 * the container that shows it. A pick in the list (QualityClickListener) is handed to onChanged
 * with the quality and its link.
 */
internal abstract class QualityPresenter {
    var qualityBtn: TextView? = null
    var qualityContainer: View? = null
    var qualityList: RecyclerView? = null
    val selected = AtomicReference<String>()

    abstract fun onChanged(view: View, quality: Pair<String, String>)
}

/*
 * Handles a tap on one quality option: it shows that option's label on the quality button, hides
 * the option panel, stores it as the selection, redraws the list and then tells the presenter.
 */
package com.quamevan.player.play.controller

import android.util.Pair
import android.view.View

// 质量点击事件
internal class QualityClickListener(
    private val presenter: QualityPresenter,
    private val item: Pair<String, String>
) : View.OnClickListener {
    override fun onClick(v: View) {
        presenter.qualityBtn?.text = item.first
        presenter.qualityContainer?.visibility = View.INVISIBLE
        presenter.selected.set(item.first)
        presenter.qualityList?.adapter?.notifyDataSetChanged()
        presenter.onChanged(v, item)
    }

}

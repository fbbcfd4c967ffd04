/*
 * Dialog button handler that runs the given click listener first and then dismisses the dialog
 * fragment it holds.
 */
package com.quamevan.player.ad.xpand

import android.view.View
import com.quamevan.player.common.widget.CustomDialogFragment

internal class XPandAdConfirmClickListener(private val confirmClick: View.OnClickListener?, private val fragment: CustomDialogFragment) : CustomDialogFragment.OnBtnClickListener {
    override fun onClick(view: View) {
        confirmClick!!.onClick(view)
        fragment.dismiss()
    }
}

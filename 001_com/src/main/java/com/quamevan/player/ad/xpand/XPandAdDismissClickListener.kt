/*
 * Dialog button handler that only dismisses the dialog fragment it holds, whichever view was
 * clicked.
 */
package com.quamevan.player.ad.xpand

import android.view.View
import com.quamevan.player.common.widget.CustomDialogFragment

internal class XPandAdDismissClickListener(private val fragment: CustomDialogFragment) : CustomDialogFragment.OnBtnClickListener {
    override fun onClick(view: View) {
        fragment.dismiss()
    }
}

package com.quamevan.player.discovery.local

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quamevan.player.BaseFragment
import com.quamevan.player.common.UtilBase
import com.quamevan.player.discovery.R

/**
 * Shown by the splash instead of the data update when the audit check does not allow online
 * play: it tells that only the videos on the device can be played, and its button opens them
 * (AuditActivity).
 */
class GuideFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fg_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.guide_open_local)?.setOnClickListener {
            UtilBase.startActivity(view.context, UtilBase.getAuditActivityClass())
        }
    }
}

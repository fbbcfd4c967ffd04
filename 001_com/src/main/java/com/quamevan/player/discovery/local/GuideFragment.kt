package com.quamevan.player.discovery.local

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quamevan.player.BaseFragment
import com.quamevan.player.discovery.R

/**
 * Shown by the splash instead of the data update when the audit check does not allow online
 * play: it tells that only the videos on the device can be played.
 */
class GuideFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fg_guide, container, false)
    }
}

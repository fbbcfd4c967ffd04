package com.quamevan.player.discovery.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.WindowManager

import com.quamevan.player.activity.BaseActivity
import com.quamevan.player.discovery.R

/**
 * The live page on a screen of its own. The live page asks, through a local broadcast of
 * ACTION_HIDE_STATUS_BAR, for the status bar to go once it has been left for a while.
 */
class LiveHomeActivity : BaseActivity() {
    private var shown = false
    private val hideStatusBarReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_live_home)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.live_home_content, LiveFragment(), "LIVE").commit()
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(hideStatusBarReceiver, IntentFilter(ACTION_HIDE_STATUS_BAR))
    }

    /**
     * No pager tells the page that it is shown: it is, once its view is there (only then does it
     * load its channels).
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        if (!shown) {
            shown = true
            supportFragmentManager.findFragmentByTag("LIVE")?.userVisibleHint = true
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideStatusBarReceiver)
        super.onDestroy()
    }

    companion object {
        const val ACTION_HIDE_STATUS_BAR = "com.quamevan.player.live.ACTION_HIDE_STATUS_BAR"
    }
}

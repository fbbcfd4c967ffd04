/*
 * Shows a local video list fragment and, in an audit build, turns the back key into a
 * press-twice-to-exit gesture. onBackPressed reads the stored "AuditState" flag. When that flag is
 * false and UtilBase.isAuditVersion() holds, it sends message 0 to BackPressHandler instead of
 * finishing. The handler counts presses: the first shows a toast and queues a reset message 3000
 * ms later, and a second press before that reset calls SuperPlayerAPP.exit().
 */
package com.quamevan.player.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Toast
import com.quamevan.player.R
import com.quamevan.player.SuperPlayerAPP
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.discovery.local.LocalVideoListFragment

class AuditActivity : BaseActivity() {
    private val handler = BackPressHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_audit)
        // On recreation the fragment manager restores the fragment itself, so adding it only on
        // first creation avoids a duplicate in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.audit_container, LocalVideoListFragment(), "PURE_PLAYER").commit()
        }
    }

    override fun onBackPressed() {
        val isArtBack: Boolean = SharedPreferencesUtil.instance("AuditState").getData(UtilBase.getAppContext(), "AuditState", false)
        if (!isArtBack && UtilBase.isAuditVersion()) {
            handler.sendEmptyMessage(0)
        } else {
            super.onBackPressed()
        }
    }

    private class BackPressHandler : Handler() {
        internal var times = 0

        override public fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // Example: back, then back again within 3 s makes times 2, which exits; back, a 4
                // s wait (message 1 resets it to 0), then back gives times 1 and another toast.
                times++
                if (times == 2) {
                    SuperPlayerAPP.exit()
                } else {
                    Toast.makeText(SuperPlayerAPP.appContext, SuperPlayerAPP.appContext.getString(R.string.exit_after_one_more_back, SuperPlayerAPP.appContext.getString(R.string.app_name)), Toast.LENGTH_SHORT).show()
                    sendEmptyMessageDelayed(1, 3000)
                }
            } else {
                times = 0
            }
        }
    }
}

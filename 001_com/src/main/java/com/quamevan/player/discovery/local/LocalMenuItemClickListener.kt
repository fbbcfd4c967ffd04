package com.quamevan.player.discovery.local

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import com.quamevan.player.common.UtilBase
import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.rcy.ListAdapter

/**
 * The toolbar menu of the local video list (menu_audit): scan the videos again, the disclaimer, the
 * about page.
 */
class LocalMenuItemClickListener(private val context: Context) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_audit_refresh ->
                ((context as? Activity)?.findViewById<RecyclerView>(R.id.lv_list)?.adapter as? ListAdapter)?.reload()
            R.id.menu_audit_disclaimer -> UtilBase.startActivity(context, UtilBase.getDisclaimerActivityClass())
            R.id.menu_audit_about -> UtilBase.startActivity(context, UtilBase.getAboutActivityClass())
            else -> return false
        }
        return true
    }
}

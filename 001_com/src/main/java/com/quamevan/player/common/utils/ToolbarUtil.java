/*
 * Small helpers that switch the action bar's up arrow and set the elevation of the action bar and
 * its toolbar to zero.
 */
package com.quamevan.player.common.utils;

import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

public class ToolbarUtil {

    /**
     * set whether display back icon
     */
    public static void setDisplayBackIcon(ActionBar actionBar, boolean display){
        actionBar.setDisplayHomeAsUpEnabled(display);
    }


    /**
     * remove toolbar shadow
     */
    public static void removeShadow(ActionBar actionBar, Toolbar toolbar){

        actionBar.setElevation(0);
        // View.setElevation exists only from API 21.
        if(Build.VERSION.SDK_INT >= 21){
            toolbar.setElevation(0);
        }
    }
}

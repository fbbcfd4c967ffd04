package com.quamevan.player;

import android.app.Activity;

/**
 * What the application offers its activities: they register on create and leave on destroy, so
 * that exit() can finish them all.
 */
public interface BaseApplicationInterface {
    void _addActivity(Activity activity);

    void _removeActivity(Activity activity);
}

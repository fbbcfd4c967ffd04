/*
 * Locks the screen to portrait, sets a white status bar and puts MyFavoriteFragment into
 * R.id.activity_my_favorite on first creation.
 */
package com.quamevan.player.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.quamevan.player.R;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.download.MyFavoriteFragment;

/**
 * Portrait-only host of MyFavoriteFragment, the favourites screen opened from the "me" page.
 */
public class MyFavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_my_favorite);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_my_favorite, new MyFavoriteFragment(), "").commit();
        }
    }
}

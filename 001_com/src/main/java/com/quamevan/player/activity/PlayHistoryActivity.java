/*
 * Shows PlayHistoryFragment inside R.id.activity_play_history on a portrait screen with a white
 * status bar.
 */
package com.quamevan.player.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.quamevan.player.R;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.download.PlayHistoryFragment;

/**
 * Portrait-only host of PlayHistoryFragment, the play history screen opened from the "me" page.
 */
public class PlayHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_play_history);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        // Only a fresh start adds the fragment; a restored activity gets its earlier fragment back
        // from the system.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_play_history, new PlayHistoryFragment(), "").commit();
        }
    }
}

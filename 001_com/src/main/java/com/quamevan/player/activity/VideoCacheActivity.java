/*
 * Shows a VideoCacheFragment inside the shared act_video layout.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quamevan.player.R;
import com.quamevan.player.play.VideoCacheFragment;

public class VideoCacheActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_video);

        // On recreation the FragmentManager restores the earlier fragment itself, so adding
        // another here would stack a duplicate in the container.
        if (savedInstanceState == null) {
            VideoCacheFragment videoCacheDialog = new VideoCacheFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.container, videoCacheDialog).commitAllowingStateLoss();
        }
    }
}

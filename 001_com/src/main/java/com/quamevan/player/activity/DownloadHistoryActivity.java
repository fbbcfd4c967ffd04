/*
 * Hosts DownloadHistoryMainFragment in portrait with a white status bar. The page the fragment
 * opens on comes from the optional defultFragmentIndex intent extra, and any turn to landscape is
 * forced back to portrait.
 */
package com.quamevan.player.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quamevan.player.R;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.download.DownloadHistoryMainFragment;

public class DownloadHistoryActivity extends BaseActivity {
    /**
     * 0 when there are no extras or the key is missing, since getInt also defaults to 0.
     */
    private int defultFragmentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView, together with the handler in onConfigurationChanged, so the
        // screen stays in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_download_history);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);




        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            defultFragmentIndex = bundle.getInt("defultFragmentIndex");
        }
        // The index is applied only on first creation; after a recreation the restored fragment
        // keeps its own state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_download_history, DownloadHistoryMainFragment.newInstance(defultFragmentIndex), "").commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            //如果当前方向为水平
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

}

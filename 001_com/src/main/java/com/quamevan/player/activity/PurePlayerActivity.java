package com.quamevan.player.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.quamevan.player.R;
import com.quamevan.player.discovery.local.VideoController;

/**
 * The pure player: plays the address of the "PureUrl" extra (a local file or a URL) with nothing
 * else on the screen (VideoController).
 */
public class PurePlayerActivity extends BaseActivity {

    private VideoController mVideoController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pure_player);
        String url = getIntent().getStringExtra("PureUrl");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mVideoController = new VideoController(this, findViewById(R.id.pure_player_root));
        mVideoController.play(url);
    }

    @Override
    protected void onDestroy() {
        if (mVideoController != null) {
            mVideoController.stop();
        }
        super.onDestroy();
    }
}

/*
 * Hosts a VideoPlayBaseFragment in the act_video container and routes back presses to it through a
 * listener list instead of the default handling. Each new intent swaps in a fresh fragment and
 * rebuilds the list, so only the current fragment receives back events. Activity results are also
 * forwarded to the UMeng share API.
 */
package com.quamevan.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quamevan.player.R;
import com.quamevan.player.play.VideoPlayBaseFragment;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends BaseActivity {

    /**
     * The listener list also holds the fragment strongly, so get() stays non-null while the
     * fragment is listed.
     */
    private WeakReference<VideoPlayBaseFragment> videoPlayBaseFragment;

    List<OnFragmentInteractionListener> onFragmentInteractionListeners;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_video);

        onFragmentInteractionListeners = new ArrayList<>();

        videoPlayBaseFragment = new WeakReference<>(new VideoPlayBaseFragment());
        onFragmentInteractionListeners.add(videoPlayBaseFragment.get());

        getSupportFragmentManager().beginTransaction().add(R.id.container, videoPlayBaseFragment.get()).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back handling is left entirely to the listeners
        // and the default finish does not run here.
        for(OnFragmentInteractionListener listener: onFragmentInteractionListeners)
            listener.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to UMShareAPI regardless of requestCode.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing first drops the old fragment from back-press routing before the new one is
        // registered.
        onFragmentInteractionListeners.clear();

        VideoPlayBaseFragment tmp = new VideoPlayBaseFragment();
        onFragmentInteractionListeners.add(tmp);

        // Replace the fragment if one is already added, otherwise add a new one
        if(videoPlayBaseFragment != null && videoPlayBaseFragment.get() != null && videoPlayBaseFragment.get().isAdded()) {
            videoPlayBaseFragment =  new WeakReference<>(tmp);
            videoPlayBaseFragment.get().reset();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, videoPlayBaseFragment.get()).commitAllowingStateLoss();
        } else {
            videoPlayBaseFragment =  new WeakReference<>(tmp);
            getSupportFragmentManager().beginTransaction().add(R.id.container, videoPlayBaseFragment.get()).commitAllowingStateLoss();
        }
    }
}

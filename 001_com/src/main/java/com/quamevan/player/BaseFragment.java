package com.quamevan.player;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments: EventBus registration, a wake lock while playing or updating, and
 * a state bundle that is saved when the fragment pauses and handed back when it resumes.
 */
public class BaseFragment extends Fragment {

    /** True between onPause and the next onResume. */
    protected boolean isPaused = false;

    private Bundle mPausedState = null;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Registers once; a second call is ignored.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Called by the host when the page holding this fragment is left.
     */
    public void hideActively() {
    }

    /**
     * The fragment's view; throws while there is none.
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    public View initViewById(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }

    /**
     * Keeps the screen on; a null timeout holds the lock until wakeRelease.
     */
    public void keepAwake(Long timeout, String tag) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        wakeRelease();
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        if (timeout == null) {
            mWakeLock.acquire();
        } else {
            mWakeLock.acquire(timeout);
        }
    }

    public void keepAwake(int timeout, String tag) {
        keepAwake((long) timeout, tag);
    }

    /**
     * Takes the wake lock for timeout ms unless keepAwake already holds it.
     */
    public void wakeAcquire(long timeout, String tag) {
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            keepAwake(timeout, tag);
        }
    }

    public void wakeRelease() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    /**
     * Closes the host activity.
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The child fragment manager, or null once the fragment is no longer attached.
     */
    @Nullable
    public FragmentManager safeGetChildFragmentManager() {
        if (!isAdded() || getHost() == null) {
            return null;
        }
        return getChildFragmentManager();
    }

    /**
     * Fills the bundle that onRestoreSaveStateWhenResume gets back on the next resume.
     */
    public void onSaveStateWhenPaused(Bundle outState) {
    }

    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (mPausedState != null) {
            Bundle state = mPausedState;
            mPausedState = null;
            onRestoreSaveStateWhenResume(state);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        mPausedState = new Bundle();
        onSaveStateWhenPaused(mPausedState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakeRelease();
        BaseApplication.watch(this);
    }
}

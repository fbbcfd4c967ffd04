package com.quamevan.player.common.widget;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

/**
 * Support DialogFragment with the EventBus helpers of BaseFragment and a show that tolerates a
 * host which has already saved its state.
 */
public class BaseDialogFragment extends DialogFragment {

    private boolean mShowRequested;

    /**
     * Adds the dialog like show() but commits allowing state loss, so it does not throw after the
     * host saved its state. A fragment that is already added, or whose add is still pending, is not
     * added again.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        if (isAdded() || mShowRequested) {
            return;
        }
        mShowRequested = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mShowRequested = false;
    }

    /**
     * Safe to call on every resume: a subscriber already registered is left as it is.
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
}

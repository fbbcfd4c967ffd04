/*
 * Shows the text and retry type set by setContent and turns the user's choice into an EventBus
 * event. setContent has to be called before the view is created; otherwise the dialog shows empty
 * text and posts type 0 on retry.
 */
package com.quamevan.player.updatedb;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The dialog of a failed update step. Retry posts the retry type it was given (1215: the manager
 * retries the failed step); cancel posts 1216, which goes on with the data already there.
 */
public class RetryFragment extends DialogFragment {
    private String mContent = "";
    private int mRetryType;

    public void setContent(String content, int retryType) {
        mContent = content;
        mRetryType = retryType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Back presses and touches outside do not close it; only the two buttons lead on.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_retry, container, false);
        ((TextView) view.findViewById(R.id.txt_retry_content)).setText(mContent);
        view.findViewById(R.id.txt_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed with state loss allowed, so a tap after the activity saved its state
                // does not throw.
                dismissAllowingStateLoss();
                EventBus.getDefault().post(new DownloadTaskEvent(mRetryType, null));
            }
        });
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike retry, this does not dismiss the dialog itself.
                EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_UPDATEDB_CANCEL, null));
            }
        });
        return view;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added after the host saved its state, at the
        // price of it being absent if that state is restored.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}

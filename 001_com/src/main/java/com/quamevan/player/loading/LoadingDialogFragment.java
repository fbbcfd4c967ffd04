package com.quamevan.player.loading;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.base.R;

/**
 * A spinner with a line of text, shown while a page loads. Both show and dismiss allow state
 * loss, so neither throws once the host has saved its state.
 */
public class LoadingDialogFragment extends DialogFragment {
    private static final String STATE_LOADING_TEXT = "loading_text";

    private String loadingText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            loadingText = savedInstanceState.getString(STATE_LOADING_TEXT);
        }
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_LOADING_TEXT, loadingText);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        if (loadingText != null) {
            ((TextView) view.findViewById(R.id.loading_text)).setText(loadingText);
        }
        return view;
    }

    /**
     * Set before showing; null keeps the default "loading" text.
     */
    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * A dialog never shown, or already gone, has no fragment manager: then there is nothing to
     * dismiss and nothing happens.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}

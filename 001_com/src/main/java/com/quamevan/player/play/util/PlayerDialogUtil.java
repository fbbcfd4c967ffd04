/*
 * Shows a confirm/ignore dialog built on CustomDialogFragment from content, button texts and
 * optional color resources. Both overloads set up the fragment and wrap the caller's listeners so
 * the dialog dismisses itself after running them. They then show it through the given
 * FragmentManager. The first overload uses an empty tag, and its ignore button only dismisses. The
 * second takes a tag plus handlers for the ignore and close buttons.
 */
package com.quamevan.player.play.util;

import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.widget.CustomDialogFragment;

/**
 * Player operation dialog
 */
public class PlayerDialogUtil {

    /**
     * confirmOnClick must not be null, because the confirm button calls it before dismissing. It
     * runs while the dialog is still showing.
     */
    public static void show(FragmentManager fm, String content, @ColorRes Integer confirmBtColor, @ColorRes Integer ignoreBtColor, String ignoreText, String confirmText, View.OnClickListener confirmOnClick) {
        CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setContent(content);
        // A color id that is null, or 0 or below, keeps the fragment's own button color. Colors
        // are resolved through the application context because the new fragment is not yet
        // attached to anything.
        if (confirmBtColor != null && confirmBtColor > 0) {
            customDialogFragment.setConfirmBtColor(ContextCompat.getColor(UtilBase.getAppContext(), confirmBtColor));
        }
        if (ignoreBtColor != null && ignoreBtColor > 0) {
            customDialogFragment.setIgnoreBtColor(ContextCompat.getColor(UtilBase.getAppContext(), ignoreBtColor));
        }
        // The ignore button's label goes through setCancelText.
        customDialogFragment.setConfirmText(confirmText);
        customDialogFragment.setCancelText(ignoreText);
        // Here the ignore button only closes the dialog and tells the caller nothing.
        customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                confirmOnClick.onClick(view);
                customDialogFragment.dismiss();
            }
        });
        // Uses an empty tag; the other overload lets the caller choose one.
        customDialogFragment.show(fm, "");

    }

    /**
     * The same dialog under tag, with handlers for the ignore button and the close button too;
     * each button runs its handler, then dismisses the dialog.
     */
    public static void show(String tag, FragmentManager fm, String content, @ColorRes Integer confirmBtColor, @ColorRes Integer ignoreBtColor,
                            String ignoreText, String confirmText, View.OnClickListener confirmOnClick,
                            View.OnClickListener ignoreOnClick, View.OnClickListener closeOnClick) {
        // All three handlers must be non-null, since each button calls its handler unconditionally
        // before dismissing.
        CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setContent(content);
        if (confirmBtColor != null && confirmBtColor > 0) {
            customDialogFragment.setConfirmBtColor(ContextCompat.getColor(UtilBase.getAppContext(), confirmBtColor));
        }
        if (ignoreBtColor != null && ignoreBtColor > 0) {
            customDialogFragment.setIgnoreBtColor(ContextCompat.getColor(UtilBase.getAppContext(), ignoreBtColor));
        }
        customDialogFragment.setConfirmText(confirmText);
        customDialogFragment.setCancelText(ignoreText);
        customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                confirmOnClick.onClick(view);
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                ignoreOnClick.onClick(view);
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setOnCloseBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                closeOnClick.onClick(view);
                customDialogFragment.dismiss();
            }
        });
        // The tag lets callers find this dialog through fm, for example to avoid showing it twice.
        customDialogFragment.show(fm, tag);
    }
}

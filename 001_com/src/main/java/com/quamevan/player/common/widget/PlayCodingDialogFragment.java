/*
 * The dialog's window comes from onCreateDialog and its content from onCreateView, which asks for
 * no title and lets initView show the stored decoder before the listener that stores each new
 * choice is attached. onStart then sizes the window. The value handed to the listener on closing
 * is read back from SettingAttributeUtil, not from the buttons.
 */
package com.quamevan.player.common.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quamevan.player.common.R;
import com.quamevan.player.common.utils.SettingAttributeUtil;

/**
 * Picks the decoder (soft or hard). Like PlayAspectPortionDialogFragment, each choice is saved at
 * once, and closing by back or touch hands the saved value to the optional listener.
 */
public class PlayCodingDialogFragment extends DialogFragment {

    private RadioGroup play_coding_radio_group;
    private RadioButton radiobt_play_coding_soft;
    private RadioButton radiobt_play_coding_hard;
    private NotifyPlayCodingAfterChangeLinstener mNotifyPlayCodingAfterChangeLinstener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called here because a window feature can only be requested before content is set, and
        // the fragment puts this view into the dialog after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.fragment_dialog_play_coding_setting, container, false);

        initView(v);

        return v;
    }

    public void initView(View view) {
        play_coding_radio_group = view.findViewById(R.id.play_coding_radio_group);
        radiobt_play_coding_soft = view.findViewById(R.id.radiobt_play_coding_soft);
        radiobt_play_coding_hard = view.findViewById(R.id.radiobt_play_coding_hard);

        // Any stored value other than soft shows hard checked, hard being the default.
        if (SettingAttributeUtil.getMediaCodec() == SettingAttributeUtil.MEDIA_CODEC_SOFT) {
            radiobt_play_coding_soft.setChecked(true);
        } else {
            radiobt_play_coding_hard.setChecked(true);
        }

        // Attached after the initial check, so opening the dialog writes nothing.
        play_coding_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId matching neither button, such as -1 after the check is cleared,
                // writes nothing.
                if (checkedId == radiobt_play_coding_soft.getId()) {
                    SettingAttributeUtil.setMediaCodec(SettingAttributeUtil.MEDIA_CODEC_SOFT);
                } else if (checkedId == radiobt_play_coding_hard.getId()) {
                    SettingAttributeUtil.setMediaCodec(SettingAttributeUtil.MEDIA_CODEC_HARD);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();
        // On a 1080 by 1920 display the window becomes 1080 by 480; the cast truncates, so a
        // height of 2001 gives 500.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen width and a quarter of its height.
        getDialog().getWindow().setLayout(dm.widthPixels, (int) (dm.heightPixels * 0.25));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Notifying before dismiss hands over the last saved choice, or the stored value
                // when none was made.
                notifyPlayCoding();
                dismiss();
            }

            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                // A dialog gets this only for touches that no view in it consumed, including those
                // outside the window, so taps on the buttons still choose while any other tap
                // closes; returning true consumes the touch.
                notifyPlayCoding();
                dismiss();
                return true;
            }
        };
    }

    private void notifyPlayCoding() {
        if (null != mNotifyPlayCodingAfterChangeLinstener) {
            mNotifyPlayCodingAfterChangeLinstener.notifyPlayCodingType(SettingAttributeUtil.getMediaCodec());
        }
    }

    @Override
    public void dismiss() {
        // dismiss and show commit a fragment transaction, which throws IllegalStateException once
        // the host has saved its state; here the exception is logged instead of reaching the
        // caller.
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain field, not saved with the fragment: a dialog the system recreates notifies no one
     * until this is called again, and closing then just dismisses.
     */
    public void setNotifyUiAfterChangeLinstener(NotifyPlayCodingAfterChangeLinstener listener) {
        mNotifyPlayCodingAfterChangeLinstener = listener;
    }

    public interface NotifyPlayCodingAfterChangeLinstener {
        void notifyPlayCodingType(int type);
    }
}

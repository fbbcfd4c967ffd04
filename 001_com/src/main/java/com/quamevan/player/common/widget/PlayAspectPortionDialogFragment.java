/*
 * Dialog for choosing the video aspect ratio from three radio buttons, each change written at once
 * through SettingAttributeUtil. onCreateView inflates the layout, and initView checks the button
 * matching the stored value before wiring the listener. The custom Dialog reports the stored value
 * to the registered callback and closes on back press or on any touch it receives, so the caller
 * learns the final choice only then. show and dismiss swallow IllegalStateException from the
 * fragment machinery.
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

public class PlayAspectPortionDialogFragment extends DialogFragment {

    private RadioGroup play_aspect_portion_radio_group;
    private RadioButton radiobt_play_aspect_portion_fit_parent;
    private RadioButton radiobt_play_aspect_portion_wrap_content;
    private RadioButton radiobt_play_aspect_portion_match_content;
    /**
     * Optional callback; it may stay null, and both close paths check for that.
     */
    private NotifyAspectPointAfterChangeLinstener mNotifyAspectPointAfterChangeLinstener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title must be removed before the dialog's content is set, which is why this happens
        // in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.fragment_dialog_play_aspect_point_setting, container, false);

        initView(v);

        return v;
    }

    public void initView(View view){

        play_aspect_portion_radio_group = view.findViewById(R.id.play_aspect_portion_radio_group);
        radiobt_play_aspect_portion_fit_parent = view.findViewById(R.id.radiobt_play_aspect_portion_fit_parent);
        radiobt_play_aspect_portion_wrap_content = view.findViewById(R.id.radiobt_play_aspect_portion_wrap_content);
        radiobt_play_aspect_portion_match_content = view.findViewById(R.id.radiobt_play_aspect_portion_match_content);

        // Maps the stored code to a button: 2 checks wrap-content, 3 checks match-parent, and 0 or
        // any other code checks fit-parent.
        int playAspectPortion = SettingAttributeUtil.getAspectPortion();

        if (playAspectPortion ==  SettingAttributeUtil.AR_ASPECT_WRAP_CONTENT){
            radiobt_play_aspect_portion_wrap_content.setChecked(true);
        } else if (playAspectPortion == SettingAttributeUtil.AR_MATCH_PARENT){
            radiobt_play_aspect_portion_match_content.setChecked(true);
        } else {
            radiobt_play_aspect_portion_fit_parent.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so opening the dialog does not
        // rewrite the preference.
        play_aspect_portion_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button id maps to its code; any other id, such as -1 when the group is
                // cleared, saves nothing.
                if (checkedId == radiobt_play_aspect_portion_fit_parent.getId()){
                    SettingAttributeUtil.setAspectPortion(SettingAttributeUtil.AR_ASPECT_FIT_PARENT);
                } else if (checkedId == radiobt_play_aspect_portion_wrap_content.getId()){
                    SettingAttributeUtil.setAspectPortion(SettingAttributeUtil.AR_ASPECT_WRAP_CONTENT);
                } else if (checkedId == radiobt_play_aspect_portion_match_content.getId()){
                    SettingAttributeUtil.setAspectPortion(SettingAttributeUtil.AR_MATCH_PARENT);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizes the window to the full screen width and 30% of its height; for example, a
        // 1080x1920 screen gives 1080x576.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int nWidth = (int) (dm.widthPixels * 1.0);
        int nHeight = (int) (dm.heightPixels * 0.3);
        getDialog().getWindow().setLayout(nWidth, nHeight);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both overrides read the value back from preferences rather than from the buttons, so the
        // callback gets whatever the last radio change saved.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                if (null != mNotifyAspectPointAfterChangeLinstener){
                    mNotifyAspectPointAfterChangeLinstener.notifyAspectPoint(SettingAttributeUtil.getAspectPortion());
                }
                dismiss();
            }

            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                if (null != mNotifyAspectPointAfterChangeLinstener){
                    mNotifyAspectPointAfterChangeLinstener.notifyAspectPoint(SettingAttributeUtil.getAspectPortion());
                }
                dismiss();
                return true;
            }
        };
    }

    @Override
    public void dismiss() {
        // An IllegalStateException, such as one after the host has saved its state, is printed and
        // ignored so closing does not crash on it.
        try{
            super.dismiss();
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager,  String tag) {
        // The same guard applies when showing; in that case the dialog just does not appear.
        try{
            super.show(manager, tag);
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    public void setNotifyAspectPointAfterChangeLinstener(NotifyAspectPointAfterChangeLinstener listener) {
        mNotifyAspectPointAfterChangeLinstener = listener;
    }

    public interface NotifyAspectPointAfterChangeLinstener {
         void notifyAspectPoint(int portionStatus);
    }
}

/*
 * Builds the settings screen that shows and saves cache-storage and playback preferences.
 * onCreateView inflates the layout, binds the widget fields and calls initView. initView first
 * fills each switch and storage button from saved values, and only then registers the listeners.
 * Each later toggle or selection is written straight back through CacheSettingUtil or
 * SettingAttributeUtil. Two rows open dialog fragments for decoding and aspect choices, and
 * getAspectText maps an aspect code to its label.
 */
package com.quamevan.player.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.common.widget.PlayAspectPortionDialogFragment;
import com.quamevan.player.common.widget.PlayCodingDialogFragment;
import com.quamevan.player.common.widget.SwitchButton;

import java.util.List;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";
    private View mView = null;
    /**
     * At most four storage volumes can be shown, one per button, in list order; buttons with no
     * volume stay hidden.
     */
    public RadioButton radiobt_mobile;
    public RadioButton radiobt_sd;
    public RadioButton radiobt_3;
    public RadioButton radiobt_4;
    public RadioGroup radio_group;
    /**
     * Created in initView; it supplies the list of volume paths and persists the chosen cache
     * location.
     */
    private CacheSettingUtil mCacheSettingUtil;
    /**
     * Each switch mirrors one saved flag and writes that flag back when it is toggled.
     */
    public SwitchButton sb_custom_allow_download_nowifi;
    public SwitchButton sb_custom_not_prompt_anymore;
    public SwitchButton sb_custom_automatic_download;
    public SwitchButton sb_custom_not_getpic_not_inwifi;
    public SwitchButton sb_custom_automatic_switching_source;
    public SwitchButton sb_custom_skip_over_head_tail;

    /**
     * Tappable rows that open the decoding and aspect-ratio dialogs.
     */
    private RelativeLayout rl_choose_play_setting_coding;
    private RelativeLayout rl_choose_play_aspect_portion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The widget fields are assigned nowhere else in this class, so this binding has to finish
        // before initView reads them.
        ViewUtils.bindViews(mView, this);
        initView();
        return mView;
    }

    /**
     * Restores the saved state into the widgets first and attaches the change listeners
     * afterwards, so restoring the state does not write it back again.
     */
    public void initView() {
        // The initial states are set while no listener is registered yet, so setting them saves
        // nothing.
        sb_custom_allow_download_nowifi.setCheckedForFirst(CacheSettingUtil.getAllowNonWifiInSP(getActivity()));
        sb_custom_automatic_download.setCheckedForFirst(CacheSettingUtil.getIsAutomaticDown(getActivity()));
        sb_custom_not_prompt_anymore.setCheckedForFirst(CacheSettingUtil.getIsNotPromptAnymore(getActivity()));
        sb_custom_not_getpic_not_inwifi.setCheckedForFirst(CacheSettingUtil.getIsNotGetPicNotInWiFi(getContext()));
        sb_custom_automatic_switching_source.setCheckedForFirst(SettingAttributeUtil.getIsSwitchSourcePlayFailAuto());
        sb_custom_skip_over_head_tail.setCheckedForFirst(SettingAttributeUtil.getIsSkipOverHeadAndTailAuto());
        // A new helper is made on every call, and its volume list is read right below.
        mCacheSettingUtil = new CacheSettingUtil(getActivity());
        CacheSettingUtil.SettingPath path = CacheSettingUtil.getStoragePathInSP2(getContext());
        String strFullPath = path.mFullPath;
        List<String> arPath = mCacheSettingUtil.list_sd_path;
        RadioButton[] Btns = {radiobt_mobile, radiobt_sd, radiobt_3, radiobt_4};
        // Every slot is hidden before the loop, so a slot the volume list does not reach stays
        // hidden; an empty list leaves no choice visible.
        for (int j = 0; j < Btns.length; j++) {
            Btns[j].setVisibility(View.GONE);
        }
        // One button per storage volume; the volume holding the current cache path is checked
        for (int i = 0; i < arPath.size(); i++) {
            // A fifth or later volume is skipped, because there are only four buttons.
            if (i < Btns.length) {
                String strPath = arPath.get(i);
                // The stored entry is reduced to its disk path, and that form is what gets
                // measured, shown and compared below.
                strPath = CacheSettingUtil.convertFull2DiskPath(strPath);
                long nFreeSize = CacheSettingUtil.getAvailableMemoryInfo2(getContext(),strPath);
                long nTotalSize = CacheSettingUtil.getTotalMemoryInfo2(getContext(),strPath);
                String strTextFormat = getContext().getResources().getString(R.string.storage_info);
                // The label gets a 1-based slot number, so the first volume reads as 1, followed
                // by its free size and total size as formatted strings.
                String strFormatInfo = String.format(strTextFormat, i + 1,
                        CacheSettingUtil.getFormatSize(nFreeSize),
                        CacheSettingUtil.getFormatSize(nTotalSize));
                Btns[i].setText(strFormatInfo);
                Btns[i].setVisibility(View.VISIBLE);
                // The tag keeps the disk path so the group listener can find out which volume was
                // picked without reading the list again.
                Btns[i].setTag(strPath);
                // This is a prefix match: a saved full path of "/storage/a/cache" starts at index
                // 0 with the disk path "/storage/a", so that button is checked.
                if (strFullPath.indexOf(strPath) == 0) {
                    Btns[i].setChecked(true);
                } else {
                    Btns[i].setChecked(false);
                }
            }
        }
        // This listener is registered after the saved volume has been checked, so restoring the
        // selection does not call setPathForCache.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every branch does the same thing: it reads the button's disk-path tag, expands
                // it back to a full path, and saves both forms as the new cache location.
                if (checkedId == radiobt_mobile.getId()) {
                    String strPath = (String) radiobt_mobile.getTag();
                    String strFullPath = CacheSettingUtil.convertDisk2FullPath(strPath);
                    mCacheSettingUtil.setPathForCache(getContext(),strFullPath, strPath);
                } else if (checkedId == radiobt_sd.getId()) {
                    String strPath = (String) radiobt_sd.getTag();
                    String strFullPath = CacheSettingUtil.convertDisk2FullPath(strPath);
                    mCacheSettingUtil.setPathForCache(getContext(),strFullPath, strPath);
                } else if (checkedId == radiobt_3.getId()) {
                    String strPath = (String) radiobt_3.getTag();
                    String strFullPath = CacheSettingUtil.convertDisk2FullPath(strPath);
                    mCacheSettingUtil.setPathForCache(getContext(),strFullPath, strPath);
                } else if (checkedId == radiobt_4.getId()) {
                    String strPath = (String) radiobt_4.getTag();
                    String strFullPath = CacheSettingUtil.convertDisk2FullPath(strPath);
                    mCacheSettingUtil.setPathForCache(getContext(),strFullPath, strPath);
                }
            }
        });

        sb_custom_allow_download_nowifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheSettingUtil.setAllowNonWifiInSP(getContext(), isChecked);
            }
        });
        sb_custom_automatic_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheSettingUtil.setIsAutomaticDown(getActivity(), isChecked);
            }
        });
        sb_custom_not_prompt_anymore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheSettingUtil.setIsNotPromptAnymore(getActivity(), isChecked);
            }

        });
        sb_custom_not_getpic_not_inwifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheSettingUtil.setIsNotGetPicNotInWiFi(getContext(), isChecked);
                // Besides saving the preference, this updates the static flag that GlideUtils
                // exposes, so the new choice is held in memory as well.
                GlideUtils.ifOnlyLoadInWiFi = isChecked;
            }
        });
        sb_custom_automatic_switching_source.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingAttributeUtil.setIsSwitchSourcePlayFailAuto(isChecked);
            }
        });
        sb_custom_skip_over_head_tail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingAttributeUtil.setIsSkipOverHeadAndTailAuto(isChecked);
            }
        });

        // A new dialog is built on each tap and shown through the child fragment manager, which
        // ties it to this fragment.
        rl_choose_play_setting_coding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayCodingDialogFragment radioGroupDialogFragment = new PlayCodingDialogFragment();
                radioGroupDialogFragment.setNotifyUiAfterChangeLinstener(new PlayCodingDialogFragment.NotifyPlayCodingAfterChangeLinstener() {
                    @Override
                    public void notifyPlayCodingType(int type) {
                    }
                });
                // The tag string names this dialog inside the child fragment manager.
                radioGroupDialogFragment.show(getChildFragmentManager(), "SettingFragment_PlayCoding_Dialogfragment");
            }
        });
        rl_choose_play_aspect_portion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayAspectPortionDialogFragment playAspectPortionDialogFragment = new PlayAspectPortionDialogFragment();
                playAspectPortionDialogFragment.setNotifyAspectPointAfterChangeLinstener(new PlayAspectPortionDialogFragment.NotifyAspectPointAfterChangeLinstener() {
                    @Override
                    public void notifyAspectPoint(int point) {
                    }
                });
                playAspectPortionDialogFragment.show(getChildFragmentManager(), "SettingFragment_PlayAspectPoint_Dialogfragment");
            }
        });
    }
    /**
     * Maps an aspect code to its label: 2 gives wrap, 3 gives match, 0 gives fit, and any other
     * code, such as 1, gives an empty string.
     */
    private String getAspectText(int point){
        String strNow = "";
        if (point == 2){
            strNow = TextUtil.getString(R.string.choose_play_aspect_point_wrap);
        }else if (point == 3){
            strNow = TextUtil.getString(R.string.choose_play_aspect_point_match);
        }else if (point == 0){
            strNow = TextUtil.getString(R.string.choose_play_aspect_point_fit);
        }
        return strNow;
    }
}

/*
 * Builds a smaller settings screen holding only the cache-storage and download switches, plus a
 * back button. As in the other settings screen, onCreateView inflates, binds and calls initView.
 * initView reads each saved flag into a field, sets the switch from that field, and fills up to
 * four storage-volume buttons before it attaches any listener. Toggles and volume picks are saved
 * right away. The back button passes control to a SettingClickOnBack callback, which the host has
 * to supply through setSettingClickOnBack.
 */
package com.quamevan.player.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.widget.SwitchButton;

import java.util.List;

public class SettingsSoSoFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";
    private View mView = null;

    /**
     * The volume choices go into these four buttons in list order; slots with no volume stay
     * hidden.
     */
    public RadioButton radiobt_mobile;
    public RadioButton radiobt_sd;
    public RadioButton radiobt_3;
    public RadioButton radiobt_4;
    public RadioGroup radio_group;
    public SwitchButton sb_custom_allow_download_nowifi;
    public SwitchButton sb_custom_not_prompt_anymore;
    public SwitchButton sb_custom_automatic_download;
    public SwitchButton sb_custom_not_getpic_not_inwifi;
    private ImageButton imgbt_back_setting;

    /**
     * Static, so every instance shares one helper, and each call to initView replaces it.
     */
    private static CacheSettingUtil mCacheSettingUtil;
    private String cachePath = null;
    /**
     * These hold the values read in initView and seed the switches; the listeners save changes
     * without updating these fields.
     */
    private boolean isAllowNonWifiDown = false;
    private boolean isNotPromptAnymore = false;
    private boolean isAutomaticDown = true;
    private boolean isNotGetPicNotInWiFi = true;
    /**
     * Receives the back-button click; it is null until setSettingClickOnBack is called.
     */
    private SettingClickOnBack mSettingClickOnBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_settings_soso, container, false);
        ViewUtils.bindViews(mView, this);
        initView();
        return mView;
    }

    /**
     * Loads the saved flags, then the volume list, and only then registers the listeners, so the
     * initial state is not written back.
     */
    public void initView() {
        isAllowNonWifiDown = CacheSettingUtil.getAllowNonWifiInSP(getActivity());
        sb_custom_allow_download_nowifi.setCheckedForFirst(isAllowNonWifiDown);
        isAutomaticDown = CacheSettingUtil.getIsAutomaticDown(getActivity());
        sb_custom_automatic_download.setCheckedForFirst(isAutomaticDown);
        isNotPromptAnymore = CacheSettingUtil.getIsNotPromptAnymore(getActivity());
        sb_custom_not_prompt_anymore.setCheckedForFirst(isNotPromptAnymore);
        isNotGetPicNotInWiFi = CacheSettingUtil.getIsNotGetPicNotInWiFi(getContext());
        sb_custom_not_getpic_not_inwifi.setCheckedForFirst(isNotGetPicNotInWiFi);
        // The helper is rebuilt here, and its volume list is what the radio buttons show.
        mCacheSettingUtil = new CacheSettingUtil(getActivity());
        CacheSettingUtil.SettingPath path = CacheSettingUtil.getStoragePathInSP2(getContext());
        String strFullPath = path.mFullPath;
        List<String> arPath = mCacheSettingUtil.list_sd_path;
        RadioButton[] Btns = {radiobt_mobile, radiobt_sd, radiobt_3, radiobt_4};
        // All slots are hidden first, so unused ones stay hidden and an empty volume list shows no
        // choice.
        for (int j = 0; j < Btns.length; j++) {
            Btns[j].setVisibility(View.GONE);
        }
        // One button per storage volume; the volume holding the current cache path is checked
        for (int i = 0; i < arPath.size(); i++) {
            // Volumes beyond the fourth are ignored, because there are only four buttons.
            if (i < Btns.length) {
                String strPath = arPath.get(i);
                strPath = CacheSettingUtil.convertFull2DiskPath(strPath);
                long nFreeSize = CacheSettingUtil.getAvailableMemoryInfo2(getContext(),strPath);
                long nTotalSize = CacheSettingUtil.getTotalMemoryInfo2(getContext(),strPath);
                String strTextFormat = getContext().getResources().getString(R.string.storage_info);
                String strFormatInfo = String.format(strTextFormat, i + 1,
                        CacheSettingUtil.getFormatSize(nFreeSize),
                        CacheSettingUtil.getFormatSize(nTotalSize));
                Btns[i].setText(strFormatInfo);
                Btns[i].setVisibility(View.VISIBLE);
                // The disk path is kept as the tag, and the group listener reads it back when this
                // button is picked.
                Btns[i].setTag(strPath);
                // A button is checked when the saved full path begins with its disk path; for
                // example, "/storage/a/cache" matches "/storage/a".
                if (strFullPath.indexOf(strPath) == 0) {
                    Btns[i].setChecked(true);
                } else {
                    Btns[i].setChecked(false);
                }
            }
        }
        // Each branch reads the tag of the picked button, expands it to a full path, and saves
        // both as the new cache location.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
                // Keeps the static image-loading flag in GlideUtils equal to the value just saved.
                GlideUtils.ifOnlyLoadInWiFi = isChecked;
            }
        });
        imgbt_back_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setSettingClickOnBack must be called before this button is tapped; if it was
                // not, the null callback throws here.
                mSettingClickOnBack.doBack();
            }
        });
    }

    /**
     * The host calls this to decide what the back button does; the last value set replaces any
     * earlier one.
     */
    public void setSettingClickOnBack(SettingClickOnBack mSettingClickOnBack) {
        this.mSettingClickOnBack = mSettingClickOnBack;
    }

    /**
     * Implemented by the host to handle leaving this screen.
     */
    public interface SettingClickOnBack {
        public void doBack();
    }

}

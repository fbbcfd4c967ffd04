package com.quamevan.player.download.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.quamevan.player.common.States;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.download.R;
import com.quamevan.player.paly.download_base.DownloadDBManager;

import java.util.ArrayList;

/**
 * The notice that storage is short (event 1402): how much is free and what the play cache takes,
 * with "clear cache" (the play cache goes) and "clear download" (the downloaded page of the
 * download centre opens, to delete films) and "don't prompt again". One shows at a time.
 */
public class NoSpaceDialog extends CustomDialogFragment {

    /**
     * Shows the notice; a null listener keeps the button's own action.
     */
    public void showCleanDialog(final Context context, DownloadDBManager.CacheFileSize cacheSize, FragmentManager fm,
                                OnBtnClickListener onClearCache, OnBtnClickListener onClearDownload) {
        final Context appContext = context.getApplicationContext();
        String strMsg = TextUtil.getString(R.string.download_no_space_tip,
                CacheSettingUtil.getFormatSize(cacheSize.mFreeSize),
                CacheSettingUtil.getFormatSize(cacheSize.mPlayCacheSize));
        setConfirmBtnOnBtnClickListener(onClearCache != null ? onClearCache : new OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                clearPlayCache(appContext);
                dismiss();
            }
        });
        setIgnoreBtnOnBtnClickListener(onClearDownload != null ? onClearDownload : new OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("defultFragmentIndex", 1);
                UtilBase.startActivity(context, UtilBase.getDownloadHistoryActivityClass(), bundle, false);
                dismiss();
            }
        });
        setOnCheckBtnClickListener(new OnCheckBtnClickListener() {
            @Override
            public void onClick(View view, boolean isChecked) {
                CacheSettingUtil.setIsNotPromptAnymore(appContext, isChecked);
            }
        });
        showCleanDialog(context, strMsg, fm);
    }

    /**
     * Deletes the files of the play cache and forgets its tasks.
     */
    protected static void clearPlayCache(Context context) {
        DownloadDBManager.CacheFileSize cacheSize = new DownloadDBManager.CacheFileSize();
        ArrayList<String> arFiles = new ArrayList<String>();
        DownloadDBManager.getPlayCache(context, cacheSize, arFiles);
        for (String strPath : arFiles) {
            CacheSettingUtil.removeTargetPathCache(strPath);
        }
        DownloadDBManager.deletePlayCache(context);
        ToastUtils.show(TextUtil.getString(R.string.download_play_cache_cleared, CacheSettingUtil.getFormatSize(cacheSize.mPlayCacheSize)));
    }

    /**
     * The next shortage can show the notice again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        States.setIsCleanDilogShowing(false);
    }
}

/*
 * Provides shared actions for download-history screens. It turns a row into player input by
 * looking up its film and stage records, and offers device casting when CLinkUtils allows it. It
 * also copies a path to the clipboard and opens the folder holding a path. Failures are reported
 * by toast or snackbar, or the action simply stops.
 */
package com.quamevan.player.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.app_clink.comm.CLinkUtils;
import com.quamevan.player.app_clink.fragment.DevicesFragment;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.paly.ControlInputData;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.List;

public class DownloadHistoryBaseFragment extends BaseFragment {

    /**
     * Returns null when no film record is found. The stage is optional, only the first record of
     * each list is used, and the play URL is set to the row's local path.
     */
    public ControlInputData ShowInfo2InputData(DownloadDatasBase.TaskShowUIInfo showInfo) {
        ControlInputData data = null;

        List<FilmMain> arfilmMain = FilmDBUtil.getFilm(getContext(), showInfo.mFilmAutoId);
        List<FilmStage> arfilmStages = FilmDBUtil.getFilmStage(
                getContext(),
                Long.valueOf(showInfo.mStageId),
                Long.valueOf(showInfo.mFilmAutoId),
                null,
                null
        );

        if (
                arfilmMain != null && arfilmMain.size() > 0
        ) {
            FilmStage stage = null;
            if (arfilmStages != null && arfilmStages.size() > 0) {
                stage = arfilmStages.get(0);
            }
            data = new ControlInputData(
                    arfilmMain.get(0),
                    stage
            );

            data.setPlayUrl(showInfo.mLocalUrl);
        }
        return data;
    }

    /**
     * Only single TaskShowUIInfo rows are handled, so null, group rows and rows without film data
     * do nothing.
     */
    public void onShowClinkDevices(DownloadDatasBase.TaskShowUIInfoBase info) {

        if (info != null && info instanceof DownloadDatasBase.TaskShowUIInfo) {
            DownloadDatasBase.TaskShowUIInfo task = (DownloadDatasBase.TaskShowUIInfo) info;
            ControlInputData inputData = ShowInfo2InputData(task);
            if (inputData == null) {
                return;
            }

            int nCanClink = CLinkUtils.isCanClink(
                    inputData.isIsBTSource(),
                    inputData.getSource(),
                    inputData.getPlayUrl()
            );

            // A result of 0 opens the device picker. Any other code is mapped to an error string
            // and shown in a long snackbar.
            if (nCanClink == 0) {
                DevicesFragment dlg = new DevicesFragment();
                dlg.setPostMsgType(AppMessage.MSG_CLINK_SELECTDEVICE);
                dlg.setInputData(inputData);
                dlg.showAllowingStateLoss(getChildFragmentManager(), "CLink_Devices");
            } else {
                int nResTextId = CLinkUtils.getCanLinkErrTextRes(nCanClink);
                SnackbarUtil.showLongSnackBar(getView(), TextUtil.getString(nResTextId), 3);
            }

        }

    }
    public void copyString2Clip(String strContent) {
        // Set only once the clip is placed, so a null or empty string or a missing clipboard
        // service shows the failure toast.
        boolean bRet = false;
        if (strContent != null && strContent.length() > 0) {
            /**获取剪贴板管理器*/
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText("text", strContent);
                if (clipData != null) {
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(clipData);
                    bRet = true;
                }
            }
        }
        ToastUtils.show(bRet ? R.string.copy_path_successed : R.string.copy_path_failed);
    }
    /**
     * Opens the path itself if it is a directory, otherwise its parent folder, and shows a toast
     * only on failure.
     */
    public void openDirectory(String strPath) {

        boolean bRet = false;

        if (strPath != null && strPath.length() > 0) {

            String strFolder;

            if (com.quamevan.player.common.FileUtils.isDirecotry(strPath)) {
                strFolder = strPath;
            } else {
                strFolder = com.quamevan.player.common.FileUtils.getParentPath(strPath);
            }

            if (strFolder != null && strFolder.length() > 0) {
                CacheSettingUtil.openFileLocation(getContext(), strFolder);
                // Success is recorded once the opener has been called, whatever it then does.
                bRet = true;
            }
        }

        if (!bRet) {
            ToastUtils.show(R.string.download_openfolder_failed);
        }
    }
}

/*
 * Reacts to media eject and media mounted broadcasts: it shows a toast, re-checks the cache
 * location and announces the change. For either action it reads the storage path list through
 * CacheSettingUtil. If the default cache path is no longer among those paths, it switches the
 * cache to another disk. It then posts MSG_APP_STORAGE_CHANGE on the default EventBus. Any other
 * action, or an intent without an action, gives no toast, no path check and no event.
 */
package com.quamevan.player.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.SettingStorage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ExternalStorageListener extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                // Blocks the receiving thread for 1500 ms before anything else, including the
                // toast. An interrupt is only printed, and handling continues.
                Thread.sleep(1500);
            }
            catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            boolean isPullOut = false;
            boolean isPushOut = false;
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    Toast.makeText(context, TextUtil.getString(R.string.sd_card_has_pulled_out), Toast.LENGTH_SHORT).show();
                    isPullOut = true;
                }
                else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    Toast.makeText(context, TextUtil.getString(R.string.sd_card_has_instered), Toast.LENGTH_SHORT).show();
                    isPushOut = true;
                }
            }

            List<String> listPath = null;
            CacheSettingUtil cacheSettingUtil = null;
            // The path list is loaded only for the two media actions. Otherwise both variables
            // stay null and the path switch below is skipped.
            if (isPullOut || isPushOut) {
                cacheSettingUtil = new CacheSettingUtil(context);
                listPath = cacheSettingUtil.getListPath();
            }

            // 当前选中的缓存路径已不存在时，改用其他磁盘
            if (cacheSettingUtil != null && listPath != null) {
                if (!CacheSettingUtil.isExistDefaultPath(context, listPath)) {
                    String strDiskPath = CacheSettingUtil.calcMaxPath(listPath); // 再找一个空间最大的磁盘
                    String strFullPath = CacheSettingUtil.convertDisk2FullPath(strDiskPath);
                    // The full cache path is derived from the chosen disk root, and both are
                    // stored so the default setting points at a disk that is still present.
                    cacheSettingUtil.setPathForCache(context, strFullPath, strDiskPath);

                    LogUtil.d("SettingsTVFragment->ExternalStorageListener: strFullPath = ", strFullPath, ", strDiskPath = ", strDiskPath);

                }
            }

            if (isPullOut || isPushOut) {
                // Posted after any path switch, so subscribers read the updated setting; the
                // payload is null.
                EventBus.getDefault().post(new SettingStorage(AppMessage.MSG_APP_STORAGE_CHANGE, null));
            }
        }
    }
}

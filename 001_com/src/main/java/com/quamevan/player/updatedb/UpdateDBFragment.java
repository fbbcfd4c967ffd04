/*
 * Runs a database-update screen. On view creation it inflates the layout, registers for EventBus
 * events, creates the update manager and starts it on a worker thread once the cache path is
 * chosen, and starts a control-point service on a second thread. Progress and results arrive as
 * DownloadTaskEvent on the main thread. Each event goes to the manager first, then becomes status
 * text, a progress value scaled across four stages, a retry dialog, or a switch to the home
 * activity. When the view is destroyed it unregisters, dismisses the retry dialog and tells the
 * manager to shut down.
 */
package com.quamevan.player.updatedb;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.base.R;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadSpaceChecker;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDBFragment extends BaseFragment {
    private TextView mTxtDetail;                      ///< 详细信息
    /**
     * Created once by initDB; onEventMainThread hands every event to it before updating the UI.
     */
    private UpdateDBManager mUpdateMgr = null;        ///< 更新数据管理类
    /**
     * At most one retry dialog is kept here, because showRetry dismisses the previous one before
     * creating the next.
     */
    protected RetryFragment mRetryFrame = null;
    private RelativeLayout mLayoutRetry;
    private ProgressBar mPbdownloading;
    private TextView mTxtCancel;
    private TextView mTxtRetry;

    private View mView = null;

    /**
     * The app's internal files directory, set in onCreateView before initDB passes it to the
     * manager.
     */
    private String mSavePath;
    /**
     * Assigned on the worker thread inside initDefaultCachePath, not on the main thread.
     */
    private CacheSettingUtil mCacheSettingUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These timestamps bracket each init step so their durations can be read from the log.
        LogUtil.d("UpdateDBFragment->Time:" ,System.currentTimeMillis());
        mView = inflater.inflate(R.layout.fragment_update_db, container, false);
        // Must be set before initDB, which hands it to UpdateDBManager.getInstance.
        mSavePath = getContext().getFilesDir().getAbsolutePath();

        LogUtil.d("UpdateDBFragment->Time:" ,System.currentTimeMillis());
        // initView needs mView to be inflated already; initEvent registers for events before the
        // manager starts, so its first events can reach this fragment.
        initView();
        initEvent();
        LogUtil.d("UpdateDBFragment->Time:" ,System.currentTimeMillis());
        initDB();
        LogUtil.d("UpdateDBFragment->Time:" ,System.currentTimeMillis());
        startServices();
        keepAwake(null,"UpdateDBFragment");
        return mView;
    }

    /**
     * The null check means repeated calls neither create a second manager nor start a second run.
     */
    public void initDB() {
        if (null == mUpdateMgr) {
            mUpdateMgr = UpdateDBManager.getInstance(UtilBase.getAppContext(),
                    "http://recommend.example/gsbtools/get_scrapyversion?db_version=",
                    "http://updates.example/api/scrapy_update.json", mSavePath);

            // The worker chooses the cache path, waits one second, then starts the manager,
            // keeping this work off the main thread.
            Thread mInitDbThread = new Thread(new Runnable() {
                @Override
                public void run() {
					try {
                        initDefaultCachePath();
						// If the sleep is interrupted, the catch only prints the trace and falls
						// through, so mUpdateMgr.start() still runs.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    mUpdateMgr.start();
                }
            });
            mInitDbThread.start();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * On first run the default cache path is stored and the first-run flag cleared, whether or not
     * that path exists or has room. On later runs the cache moves to the disk with the most free
     * space, but only when the default path is missing or short of room. Either way, the Glide
     * Wi-Fi-only flag is set afterwards.
     */
    public void initDefaultCachePath(){
        boolean isFirstIn = CacheSettingUtil.isFirstRun(getContext());
        mCacheSettingUtil = new CacheSettingUtil(getContext());
        List<String> listPath = mCacheSettingUtil.getListPath();

        // Both checks are computed even on first run, where neither is used.
        boolean isExistDeFaultPath = CacheSettingUtil.isExistDefaultPath(getContext(), listPath);
        boolean isEnoughRoomDefaultPath = CacheSettingUtil.isEnoughRoomDefaultPath(getContext());

        if (isFirstIn) {
            mCacheSettingUtil.setDefaultPathForCache(getContext());
            CacheSettingUtil.setFirstRun(getContext(), false);
        } else if (!isEnoughRoomDefaultPath || !isExistDeFaultPath) {
            // 计算出最大剩余空间的路径
            String strDiskPath = CacheSettingUtil.calcMaxPath(listPath);
            String strFullPath = CacheSettingUtil.convertDisk2FullPath(strDiskPath);
            mCacheSettingUtil.setPathForCache(getContext(), strFullPath, strDiskPath);
        }

        if (UtilBase.isTVPackage()) {
            // TV builds always allow image loading off Wi-Fi; other builds take the user's stored
            // setting.
            GlideUtils.ifOnlyLoadInWiFi = false;
        } else {
            GlideUtils.ifOnlyLoadInWiFi = CacheSettingUtil.getIsNotGetPicNotInWiFi(getContext());
        }
    }

    protected void initEvent() {
        // Paired with unregisterEventBus in onDestroyView; without registration no handler in this
        // class receives anything.
        EventBus.getDefault().register(this);
    }

    protected void initView() {
        mTxtDetail = (TextView) mView.findViewById(R.id.txt_showdetail);
        mLayoutRetry = (RelativeLayout) mView.findViewById(R.id.layout_retry);
        mPbdownloading = (ProgressBar)mView.findViewById(R.id.pb_download);

        TextView tvLable = (TextView)mView.findViewById(R.id.app_label);
        // The app icon is drawn to the left of the label as a square of the splash_app_icon_size
        // dimension; setCompoundDrawables only draws a drawable whose bounds are set, so setBounds
        // must come first.
        Drawable drawlabel = getContext().getApplicationInfo().loadIcon(getContext().getPackageManager());
        float szSize = getContext().getResources().getDimension(R.dimen.splash_app_icon_size);
        drawlabel.setBounds(0, 0, (int)szSize, (int)szSize);
        tvLable.setCompoundDrawables(drawlabel, null, null, null);
    }

    /**
     * Maps a stage's own 0–100 percent onto one overall bar: download 0–80, merge 80–85, unzip
     * 85–95, increment 95–100. Each stage is matched by its START..SUCCESSED range of message
     * constants, so every progress message of a stage must have a value inside that range. For
     * example, unzip at 50 gives (int)(5.0) + 85 = 90, and merge at 100 gives 85. Any other type
     * passes through unchanged.
     */
    public int reCalcPercent(int nMsgType, int nCurPercent) {
        int nRePercent = 0;
        // 下载占80%，合并占5%，解压占10%，增量占5%
        if (nMsgType >= AppMessage.MSG_UPDATEDB_DOWNLOAD_START && nMsgType <= AppMessage.MSG_UPDATEDB_DOWNLOAD_SUCCESSED) {
            // The float product is truncated by the cast: 33 gives 26.4, which becomes 26, and 99
            // gives 79.
            nRePercent = (int) (nCurPercent * 1.0f * 0.80);
        } else if (nMsgType >= AppMessage.MSG_UPDATEDB_MERGE_START && nMsgType <= AppMessage.MSG_UPDATEDB_MERGE_SUCCESSED) {
            nRePercent = (int) (nCurPercent * 1.0f * 0.05) + 80;
        } else if (nMsgType >= AppMessage.MSG_UPDATEDB_UNZIP_START && nMsgType <= AppMessage.MSG_UPDATEDB_UNZIP_SUCCESSED) {
            nRePercent = (int) (nCurPercent * 1.0f * 0.10) + 85;
        } else if (nMsgType >= AppMessage.MSG_UPDATEDB_INCREMENTDB_START && nMsgType <= AppMessage.MSG_UPDATEDB_INCREMENTDB_SUCCESSED) {
            nRePercent = (int) (nCurPercent * 1.0f * 0.05) + 95;
        } else {
            nRePercent = nCurPercent;
        }

        return nRePercent;
    }

    private void setDetailText(int nResId)
    {
        mTxtDetail.setText(nResId);
    }

    private void setDetailText(String strText)
    {
        mTxtDetail.setText(strText);
    }

    private void setProgressValue(int nMsgType, int nPercent) {
        int nTotalPercent = reCalcPercent(nMsgType, nPercent);
        mPbdownloading.setProgress(nTotalPercent);
    }

    /**
     * The resource must be a format string taking one integer, which receives the overall percent.
     */
    private void setDetailText(int nMsgType, int nResId, int nPercent) {
        String strFormatText = getResources().getString(nResId);
        int nTotalPercent = reCalcPercent(nMsgType, nPercent);
        String strText = String.format(strFormatText, nTotalPercent);

        mTxtDetail.setText(strText);
    }

    /**
     * The format takes the overall percent followed by the speed string, in that order.
     */
    private void setDetailText(int nMsgType, int nResId, int nPercent, String strSpeed)
    {
        String strFormatText = getResources().getString(nResId);
        int nTotalPercent = reCalcPercent(nMsgType, nPercent);
        String strText = String.format(strFormatText, nTotalPercent, strSpeed);

        mTxtDetail.setText(strText);
    }

    /**
     * Any existing dialog is dismissed and dropped first, so repeated failures never stack dialogs
     * under the "retry" tag.
     */
    private void showRetry(String strText, int nRetryType) {
        if (null != mRetryFrame) {
            mRetryFrame.dismiss();
            mRetryFrame = null;
        }
        mRetryFrame = new RetryFragment();
        mRetryFrame.setContent(strText, nRetryType);
        mRetryFrame.showAllowingStateLoss(getChildFragmentManager(), "retry");
    }

    private void showRetry(int nResId, int nRetryType)
    {
        String strText = getResources().getString(nResId);

        showRetry(strText, nRetryType);
    }

    /**
     * Delivered on the main thread, so UI calls are allowed here. The manager sees each event
     * before the switch, so its state, read later through isUsedOSS, getPrefUpdateDBStep or
     * isDBFileExist, already reflects the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent taskEvent)
    {
        mUpdateMgr.onEvent(taskEvent);
        switch (taskEvent.mMsgType)
        {
            case AppMessage.MSG_DOWNLOAD_REPORT_NEWTASK:
                // 任务创建返回结果
            {
                TaskCookFeedback feedBack = (TaskCookFeedback) taskEvent.mMsgData;
                // A null feedback changes nothing; otherwise the bar resets to the start of the
                // download stage whether the task started or failed, and only the text differs.
                if (null != feedBack) {
                    int nRes = R.string.updatedb_download_p2p_start_failed;
                    if (feedBack.nErrorCode == DownloadManagerXL.XL_NO_ERROR) {
                        nRes = R.string.updatedb_download_p2p_start;
                    }
                    setProgressValue(AppMessage.MSG_UPDATEDB_DOWNLOAD_START, 0);
                    setDetailText(nRes);
                }
            }
            break;
            case AppMessage.MSG_DOWNLOAD_TASKINFO_UPDATE:
                // 下载结果
            {
                TaskStatus taskStatus = (TaskStatus)taskEvent.mMsgData;
                // Per the inline notes, 1 is downloading, 2 is success, and 3 or 4 is failure; any
                // other status leaves the screen unchanged.
                if (taskStatus.mTaskStatus == 1) // 下载中
                {
                    // Percent is downloaded*100/total in float; 5 MB of 20 MB gives 25, shown
                    // overall as 20. While mFileSize is still unknown (0 or less) the percent
                    // is taken as 0.
                    int nPercent = taskStatus.mFileSize > 0
                            ? (int)(taskStatus.mDownloadSize * 100.0f / taskStatus.mFileSize) : 0;
                    // Shows the overall percent, not the raw one, together with the speed
                    // converted by byte2String.
                    setDetailText(AppMessage.MSG_UPDATEDB_DOWNLOADING,
                            R.string.updatedb_p2p_downloading, nPercent,
                            StringEncodeFunction.byte2String(taskStatus.mDownloadSpeed));
                    setProgressValue(AppMessage.MSG_UPDATEDB_DOWNLOADING, nPercent);
                }
                else if (taskStatus.mTaskStatus == 2) // 下载成功
                {
                    setDetailText(R.string.updatedb_p2p_download_successed);
                    setProgressValue(AppMessage.MSG_UPDATEDB_DOWNLOAD_SUCCESSED, 100);
                }
                else if (taskStatus.mTaskStatus == 3 ||   // 下载失败
                             taskStatus.mTaskStatus == 4)
                {
                    setDetailText(R.string.updatedb_p2p_download_failed);
                    String strText = getResources().getString(R.string.updatedb_p2p_download_failed);
                    String strPrefix = getResources().getString(R.string.error_prefix);
                    // The retry text is the failure message, then the error prefix, then the
                    // numeric error code from the task status.
                    strText = strText + strPrefix + String.valueOf(taskStatus.mErrorCode);
                    showRetry(strText, AppMessage.MSG_UPDATEDB_RETRY);
                }
            }
            break;

            case AppMessage.MSG_UPDATEDB_DOWNLOAD_START:
                // 开始下载
            {
                setProgressValue(taskEvent.mMsgType, 0);
                setDetailText(R.string.updatedb_download_start);
            }
            break;

            case AppMessage.MSG_UPDATEDB_DOWNLOADING:
                // 更新下载进度
            {
                if (taskEvent.mMsgData != null)
                {
                    // For the progress messages, mMsgData holds the stage percent as an Integer;
                    // when it is null, only the plain stage text is shown and the bar is left as
                    // it is.
                    int nPercent = (Integer) taskEvent.mMsgData;
                    // The text depends on the download source the manager reports.
                    int nResId = mUpdateMgr.isUsedOSS() ? R.string.updatedb_oss_downloading : R.string.updatedb_downloading;
                    setDetailText(taskEvent.mMsgType, nResId, nPercent);
                    setProgressValue(taskEvent.mMsgType, nPercent);
                }
                else
                {
                    setDetailText(R.string.updatedb_downloading);
                }
            }
            break;

            case AppMessage.MSG_UPDATEDB_DOWNLOAD_FAILED:
                // 下载失败
            {
                setDetailText(R.string.updatedb_download_failed);
                String strText = getResources().getString(R.string.updatedb_download_failed);
                String strPrefix = getResources().getString(R.string.error_prefix);
                // Here mMsgData carries the failure detail as a String, which is appended after
                // the error prefix.
                strText = strText + strPrefix + (String)taskEvent.mMsgData;
                showRetry(strText, AppMessage.MSG_UPDATEDB_RETRY);
            }
            break;

            case AppMessage.MSG_UPDATEDB_DOWNLOAD_SUCCESSED:
                // 下载完成
            {
                setDetailText(R.string.updatedb_download_successed);
                setProgressValue(taskEvent.mMsgType, 100);
            }
            break;

            case AppMessage.MSG_UPDATEDB_MERGE_START:
                // 开始合并
            {
                setDetailText(R.string.updatedb_merge_start);
                setProgressValue(taskEvent.mMsgType, 0);
            }
            break;

            case AppMessage.MSG_UPDATEDB_MERGING:
                // 更新合并进度
            {
                if (taskEvent.mMsgData != null)
                {
                    int nPercent = (Integer) taskEvent.mMsgData;
                    setDetailText(taskEvent.mMsgType, R.string.updatedb_merging, nPercent);
                    setProgressValue(taskEvent.mMsgType, nPercent);
                }
                else
                {
                    setDetailText(R.string.updatedb_merging);
                }
            }
            break;

            case AppMessage.MSG_UPDATEDB_MERGE_FAILED:
                // 合并失败
            {
                setDetailText(R.string.updatedb_merge_failed);
                showRetry(R.string.updatedb_merge_failed, AppMessage.MSG_UPDATEDB_RETRY);
            }
            break;

            case AppMessage.MSG_UPDATEDB_MERGE_SUCCESSED:
                // 合并完成
            {
                setDetailText(R.string.updatedb_merge_successed);
                setProgressValue(taskEvent.mMsgType, 100);
            }
            break;

            case AppMessage.MSG_UPDATEDB_UNZIP_START:
                // 开始解压
            {
                setDetailText(R.string.updatedb_unzip_start);
                setProgressValue(taskEvent.mMsgType, 0);
            }
            break;

            case AppMessage.MSG_UPDATEDB_UNZIPING:
                // 更新解压进度
            {
                if (taskEvent.mMsgData != null)
                {
                    int nPercent = (Integer) taskEvent.mMsgData;
                    setDetailText(taskEvent.mMsgType, R.string.updatedb_unziping, nPercent);
                    setProgressValue(taskEvent.mMsgType, nPercent);
                }
                else
                {
                    setDetailText(R.string.updatedb_unziping);
                }
            }
            break;

            case AppMessage.MSG_UPDATEDB_UNZIP_FAILED:
                // 解压失败
            {
                setDetailText(R.string.updatedb_unzip_failed);
                showRetry(R.string.updatedb_unzip_failed, AppMessage.MSG_UPDATEDB_RETRY);
            }
            break;

            case AppMessage.MSG_UPDATEDB_UNZIP_SUCCESSED:
                // 解压完成
            {
                setDetailText(R.string.updatedb_unzip_successed);
                setProgressValue(taskEvent.mMsgType, 100);
            }
            break;

            case AppMessage.MSG_UPDATEDB_NETWORKERROR:
                // 网络错误
            {
                int nResShowId = R.string.updatedb_networkerror;
                if (null != mUpdateMgr) {
                    String strPath = mUpdateMgr.getSavePath();
                    // Below 200 * 1024 * 1024 = 209,715,200 free bytes at the save path, the
                    // low-space message replaces the network error. The chosen id is used for both
                    // the status text and the retry dialog.
                    if (DownloadSpaceChecker.getFreeExternalSize(strPath) < 200 * 1024 * 1024) {
                        nResShowId = R.string.updatedb_not_enough_space;
                    }
                }
                setDetailText(nResShowId);
                showRetry(nResShowId, AppMessage.MSG_UPDATEDB_RETRY);
            }
            break;

            case AppMessage.MSG_UPDATEDB_CANCEL:
                // 原数据可用
            {
                // Leaving is allowed only when a usable database file already exists; otherwise a
                // toast is shown and the screen stays.
                if (mUpdateMgr.isDBFileExist()) {
                    mRetryFrame.dismiss();

                    // Same three-step exit as NEWESTDB, DONE and IGNORE: open the home activity,
                    // post MSG_APP_MAINLOADED to other subscribers, then finish.
                    UtilBase.startActivity(getContext(), UtilBase.getHomeActivityClass());
                    EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_APP_MAINLOADED, null));
                    finish();
                } else {
                    Toast.makeText(UtilBase.getAppContext(), R.string.updatedb_cancel_failed, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case AppMessage.MSG_UPDATEDB_LOWAPP:
                // 版本太低
            {
                setDetailText(R.string.updatedb_lowapp);
                showRetry(R.string.updatedb_lowapp, AppMessage.MSG_UPDATEDB_RETRY);
            }
            break;

            case AppMessage.MSG_UPDATEDB_INCREMENTDB_START:
                // 开始增量
            {
                setDetailText(R.string.updatedb_increment_start);
                setProgressValue(taskEvent.mMsgType, 0);
            }
            break;

            case AppMessage.MSG_UPDATEDB_INCREMENTDB_FAILED:
                // 增量失败
            {
                setDetailText(R.string.updatedb_incrementing_failed);
                showRetry(R.string.updatedb_incrementing_failed, AppMessage.MSG_UPDATEDB_RETRY);
            }
            break;

            case AppMessage.MSG_UPDATEDB_INCREMENTING_DB:
                // 更新增量进度
            {
                if (taskEvent.mMsgData != null)
                {
                    int nPercent = (Integer) taskEvent.mMsgData;
                    setDetailText(taskEvent.mMsgType, R.string.updatedb_incrementing_db, nPercent);
                    setProgressValue(taskEvent.mMsgType, nPercent);
                }
                else
                {
                    setDetailText(R.string.updatedb_incrementing_db);
                }
            }
            break;

            case AppMessage.MSG_UPDATEDB_INCREMENTDB_SUCCESSED:
                // 增量完成
            {
                setDetailText(R.string.updatedb_incrementing_successed);
                setProgressValue(taskEvent.mMsgType, 100);
            }
            break;

            case AppMessage.MSG_UPDATEDB_NEWESTDB:
                // 直接进入主页
            {
                UtilBase.startActivity(getContext(), UtilBase.getHomeActivityClass());
                EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_APP_MAINLOADED, null));
                finish();
            }
            break;

            case AppMessage.MSG_UPDATEDB_DONE:
                // 全部下载完成
            {
                setDetailText(R.string.updatedb_done);
                UtilBase.startActivity(getContext(), UtilBase.getHomeActivityClass());
                EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_APP_MAINLOADED, null));
                finish();
            }
            break;

            case AppMessage.MSG_UPDATEDB_IGNORE:
                {
                    // Once the saved step has reached UPDATE_STEP_REPLACE or beyond, the update is
                    // treated as far enough along to go home; an earlier step shows the
                    // network-error retry instead.
                    int nStep = mUpdateMgr.getPrefUpdateDBStep();
                    if (nStep >= UpdateDBBase.UPDATE_STEP_REPLACE) {
                        UtilBase.startActivity(getContext(), UtilBase.getHomeActivityClass());
                        EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_APP_MAINLOADED, null));
                        finish();
                    } else {
                        // 最后的retry处理
                        setDetailText(R.string.updatedb_networkerror);
                        showRetry(R.string.updatedb_networkerror, AppMessage.MSG_UPDATEDB_RETRY);
                    }
                }
                break;

            case AppMessage.MSG_UPDATEDB_FILE_ERROR:
                // 找不到dbfile
            {
                int nResShowId = R.string.updatedb_file_error;
                if (null != mUpdateMgr) {
                    String strPath = mUpdateMgr.getSavePath();
                    // Same free-space test as the network-error case, applied to file errors.
                    if (DownloadSpaceChecker.getFreeExternalSize(strPath) < 200 * 1024 * 1024) {
                        nResShowId = R.string.updatedb_not_enough_space;
                    }
                }
                setDetailText(nResShowId);
                showRetry(nResShowId, AppMessage.MSG_UPDATEDB_RETRY);
            }
            break;

            case AppMessage.MSG_UPDATEDB_INCREMENTDB_FAILED_RETRY:
                // 更新状态
                {
                    // Carries ready-made status text; null leaves the current text unchanged.
                    String strTxt = (String) taskEvent.mMsgData;
                    if (strTxt != null) {
                        setDetailText(strTxt);
                    }
                }
                break;

            default:
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering comes first so no further events reach this fragment while it is being
        // torn down.
        unregisterEventBus();

        // The dialog is dismissed and cleared only when it is visible; a hidden one keeps its
        // reference.
        if (null != mRetryFrame && mRetryFrame.isVisible()) {
            mRetryFrame.dismiss();
            mRetryFrame = null;
        }

        // Shutdown of the update run is delegated to the manager's onDestory when a manager
        // exists.
        destroyDownload();
    }

    public void destroyDownload() {
        if (null != mUpdateMgr) {
            mUpdateMgr.onDestory();
        }
    }

    private void startServices() {
        // The control point is started off the main thread; its result and any exception are only
        // logged, so a failure here never blocks the update screen.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean ret =ControlPointWrap.getInstance().start();
                    LogUtil.d("UpdateDBFragment->startServices: ret = " , ret);
                } catch (Exception ex) {
                    LogUtil.e("UpdateDBFragment->startServices: start services, err=" , ex.getMessage());
                }
            }
        });

        thread.start();
    }
}

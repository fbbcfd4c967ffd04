/*
 * Shows a two-tab pager, with tab 0 for downloads in progress and tab 1 for finished ones, and
 * keeps both child lists, their tab titles and the select/cancel-select button in step with
 * download events that arrive over EventBus. onCreateView inflates the layout, builds the two
 * child fragments, links the pager to the tabs, attaches listeners and registers for events.
 * onResume empties both lists and posts a restore-from-database request, and the replies are
 * handled in onEventMainThread. That handler moves tasks between the two lists by status and mode,
 * refreshes tab counts and empty states, and posts count and waiting-list requests. The listeners
 * and the count helpers use the child fragments created in initView, so initView must run first.
 */
package com.quamevan.player.download;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidkun.xtablayout.XTabLayout;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadFilmSeriesEvent;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.view.NoSpaceDialog;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadPlayUrl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The tab index is the shared key: position 0 always means the downloading list and position 1 the
 * downloaded list in mTitle, mFragment, the tabs and setDownloadTitle.
 */
public class DownloadHistoryMainFragment extends DownloadHistoryBaseFragment {

    private ViewPager mViewPager;
    private XTabLayout mTabs;
    private TextView mImgShowSelect;
    private ImageButton mImgBack;

    /**
     * mTitle and mFragment are parallel lists indexed by tab position. setDownloadTitle rewrites
     * mTitle entries in place, adding the count suffix.
     */
    private List<String> mTitle = new ArrayList<>();
    private List<Fragment> mFragment = new ArrayList<>();
    private DownloadPaperAdapter mAdapter = null;
    private View mView = null;
    /**
     * Total task count from the last database report, downloading plus done. postReqwaitlist
     * compares the two lists' combined size against it before asking for the waiting list.
     */
    private int mTaskCount = 0;
    /**
     * First tab to show. setupViewPaper reads it from the "defultFragmentIndex" argument, and it
     * stays 0 when no arguments were set.
     */
    private int defultFragmentIndex = 0;
    DownloadingHistoryFragment mDownloadingFragment;
    DownloadedHistoryFragment mDownloadedFragment;
    /**
     * The index is stored in the arguments Bundle so that it is still there when the fragment is
     * recreated. For example, newInstance(1) opens on the downloaded tab.
     */
    public static DownloadHistoryMainFragment newInstance(int defultFragmentIndex) {
        DownloadHistoryMainFragment mDownloadHistoryMainFragment = new DownloadHistoryMainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("defultFragmentIndex",defultFragmentIndex);
        mDownloadHistoryMainFragment.setArguments(bundle);
        return mDownloadHistoryMainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_download_history_main, container, false);

        // initView must come before setupViewPaper because the adapter is built from the mTitle
        // and mFragment lists that initView fills.
        initView();

        setupViewPaper();

        initEvents();
        // Registration comes after the child fragments exist, because most event branches use
        // mDownloadingFragment and mDownloadedFragment without null checks.
        initEventBus();

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads both lists from the
        // database.
        RequestRestoreData();
    }

    /**
     * Both lists are emptied before the restore request goes out, so the entries added again from
     * the reply do not stack on top of what was already shown.
     */
    private void RequestRestoreData() {
        if (mDownloadedFragment != null) {
            mDownloadedFragment.clearDatas();
        }
        if (mDownloadingFragment != null) {
            mDownloadingFragment.clearDatas();
        }

        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REQ_RESTOREFROMDB, null);
        EventBus.getDefault().post(event);
    }

    private void initView() {
        mTabs = (XTabLayout) mView.findViewById(R.id.downloadhistory_tab);
        mViewPager = (ViewPager) mView.findViewById(R.id.main_viewpaper);
        mImgShowSelect = (TextView) mView.findViewById(R.id.img_showselect);
        mImgBack = (ImageButton) mView.findViewById(R.id.img_back);

        Resources res = UtilBase.getAppContext().getResources();

        // Clearing first keeps exactly two entries if the view is built again for the same
        // fragment instance. The index range checks in isTabShowSelect and the related helpers
        // depend on that size.
        mTitle.clear();
        mFragment.clear();
        mTitle.add(res.getString(R.string.downloadhistory_downloading));
        mTitle.add(res.getString(R.string.downloadhistory_downloaded));

        this.getActivity().getSupportFragmentManager();

        // Order matters: the downloading fragment is added first and the downloaded one second, to
        // match the two titles above.
        mDownloadingFragment = DownloadingHistoryFragment.newInstance(null);
        mDownloadedFragment = DownloadedHistoryFragment.newInstance(null);
        mFragment.add(mDownloadingFragment);
        mFragment.add(mDownloadedFragment);

    }

    private void setupViewPaper() {
        // The adapter gets the activity's fragment manager together with the shared title and
        // fragment lists.
        mAdapter = new DownloadPaperAdapter(this.getActivity().getSupportFragmentManager(), mTitle, mFragment);
        mViewPager.setAdapter(mAdapter);
        // Connects the tabs to the pager so that each tab mirrors a page and uses the adapter's
        // titles.
        mTabs.setupWithViewPager(mViewPager);
        Bundle bundle = getArguments();
        if (bundle != null) {
             defultFragmentIndex = bundle.getInt("defultFragmentIndex");
        }
        // ViewPager clamps an index outside 0..1 to the nearest page.
        mViewPager.setCurrentItem(defultFragmentIndex);
    }

    private void initEvents() {
        mTabs.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Tapping a tab switches the pager to the page at the same position.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // After a swipe, the button text is updated to match whether the newly shown list
                // is in selection mode, because each child fragment keeps its own flag.
                XTabLayout.Tab tab = mTabs.getTabAt(position);
                if (tab != null) {
                    mViewPager.setCurrentItem(tab.getPosition());
                    boolean bSelect = isTabShowSelect(tab.getPosition());
                    setImageShowSelectState(bSelect);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mImgShowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles selection mode on the current tab. Entering it needs at least one item,
                // while leaving it is always allowed. For example, with an empty list that is not
                // selecting, nItem is 0 and bSelect is false, so a toast appears instead.
                int nPos = mTabs.getSelectedTabPosition();
                boolean bSelect = isTabShowSelect(nPos);
                int nItem = getTabSubItemCount(nPos);
                if (nItem > 0 || bSelect) {
                    SetTabShowSelect(nPos, !bSelect);
                    setImageShowSelectState(bSelect ? false : true);
                } else {
                    Toast.makeText(UtilBase.getAppContext(), R.string.download_showselected_failed, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    //hide select
    protected void onHideSelect(int nPos) {
        // Turns selection mode off for tab nPos and resets the button text.
        // MSG_DOWNLOAD_REQ_HIDESELECT leads here.
        SetTabShowSelect(nPos, false);
        setImageShowSelectState(false);
    }

    /**
     * Returns false for any index outside 0..mFragment.size()-1, so callers can pass an unchecked
     * tab position.
     */
    public boolean isTabShowSelect(int nPos) {
        boolean bSelected = false;
        if (nPos >= 0 && nPos < mFragment.size()) {
            // Both children must extend DownloadFragmentBase, or this cast throws.
            DownloadFragmentBase frame = (DownloadFragmentBase) mFragment.get(nPos);
            if (frame != null) {
                bSelected = frame.isShowSelected();
            }
        }
        return bSelected;
    }

    /**
     * Returns 0 for an out-of-range index. In range, it takes the child's own item count.
     */
    public int getTabSubItemCount(int nPos) {
        int nCount = 0;
        if (nPos >= 0 && nPos < mFragment.size()) {
            DownloadFragmentBase frame = (DownloadFragmentBase) mFragment.get(nPos);
            nCount = frame.getItemCount();
        }
        return nCount;
    }

    /**
     * Sets the selection flag on the child fragment at nPos. Indexes outside the list are ignored.
     */
    public void SetTabShowSelect(int nPos, boolean bShow) {
        if (nPos >= 0 && nPos < mFragment.size()) {
            DownloadFragmentBase frame = (DownloadFragmentBase) mFragment.get(nPos);
            frame.setShowSelected(bShow);
            mTabs.invalidate();
        }
    }

    public void setImageShowSelectState(boolean bShow) {
        if (!bShow) {
            // With bShow false the button offers "select", and with bShow true it offers "cancel
            // select".
            mImgShowSelect.setText(R.string.downloadhistory_select);
        } else {
            mImgShowSelect.setText(R.string.downloadhistory_cancelselect);
        }
        mImgShowSelect.invalidate();
    }

    public void initEventBus() {
        // Must be matched by the unregister in onDestroyView, because EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, so every branch can touch views directly. mMsgData is cast
     * differently for each message type, so each sender must post the matching payload type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            // Group items always go to the downloaded list. For single tasks, mode 1 is ignored;
            // status 2 moves the task to the downloaded list, and any other status moves it to the
            // downloading list. Removing it from the other list first keeps a task from showing in
            // both.
            case AppMessage.MSG_DOWNLOAD_NEWTASK: {
                DownloadDatasBase.TaskShowUIInfoBase TaskInfo = (DownloadDatasBase.TaskShowUIInfoBase) event.mMsgData;
                if(TaskInfo instanceof DownloadDatasBase.TaskShowUIGroupItem){
                    mDownloadingFragment.removeData(TaskInfo.mAutoId);
                    mDownloadedFragment.addData(TaskInfo);
                    // Tab titles and empty views are refreshed from the list sizes after the move,
                    // so the counts shown match what was just added or removed.
                    setDownloadTitle(0, mDownloadingFragment.getDataCount());
                    setDownloadTitle(1, mDownloadedFragment.getDataCount());
                    onShowDownloading();//正在下载
                    onShowDownloaded();//下载列表
                    postDownloadCount();
                    // Only finished entries send the film-series update, so listeners hear about a
                    // task only once it lands in the downloaded list.
                    postFilmSeriesUpdated((DownloadDatasBase.TaskShowUIInfo)TaskInfo);
                }else{
                    DownloadDatasBase.TaskShowUIInfo task = (DownloadDatasBase.TaskShowUIInfo) TaskInfo;
                    if (task.mTaskMode != 1) {
                        if (task.mStatus.mTaskStatus == 2) {
                            mDownloadingFragment.removeData(TaskInfo.mAutoId);
                            mDownloadedFragment.addData(TaskInfo);
                            postFilmSeriesUpdated((DownloadDatasBase.TaskShowUIInfo) TaskInfo);
                        } else {
                            mDownloadedFragment.removeData(TaskInfo.mAutoId);
                            mDownloadingFragment.addData(TaskInfo);
                        }
                        setDownloadTitle(0, mDownloadingFragment.getDataCount());
                        setDownloadTitle(1, mDownloadedFragment.getDataCount());
                        onShowDownloading();//正在下载
                        onShowDownloaded();//下载列表
                        postDownloadCount();
                    }
                }

                // Runs after every new-task event, whatever its mode, so the waiting-list request
                // goes out as soon as the restored lists reach mTaskCount.
                postReqwaitlist();
                break;
            }
            case AppMessage.MSG_DOWNLOAD_REPORTTASK: {
                DownloadDBTask dbTask = (DownloadDBTask) event.mMsgData;
                String strLog = String.format("\u4efb\u52a1URL=[%s],\u7247\u540d=%s", dbTask.mTaskBase.mDownloadUrl, dbTask.mTaskBase.mName);
                break;
            }
            case AppMessage.MSG_DOWNLOAD_TASKINFO_UPDATE: {
                TaskStatus status = (TaskStatus) event.mMsgData;
                // Only mode 0 is handled here. Status 2 removes the task and shows a success
                // toast, and any other status updates its progress.
                if (status.mTaskMode == 0) {
                    if (status.mTaskStatus == 2) {
                        mDownloadingFragment.removeData(status);
                        ToastUtils.show(R.string.download_successed);
                    } else {
                        mDownloadingFragment.updateData(status);
                    }
                    postDownloadCount();
                }
                break;
            }
            case AppMessage.MSG_DOWNLOAD_REPORT_DONE: {
                DownloadDBManager.ReportDownloadCount reportCount = (DownloadDBManager.ReportDownloadCount) event.mMsgData;
                if (reportCount != null) {
                    // For example, 3 downloading and 5 done gives 8, and postReqwaitlist posts
                    // only once the two lists together hold at least 8 entries. A null report sets
                    // 0, which makes it post right away.
                    mTaskCount = reportCount.mDownloadingCount + reportCount.mDoneCount;
                } else {
                    mTaskCount = 0;
                }
                postReqwaitlist();
                onShowDownloading();//正在下载
                onShowDownloaded();//下载列表
                break;
            }
            case AppMessage.MSG_DOWNLOAD_DELDOWNLOADED_TASK_DONE: {
                // After a delete finishes, the selected rows are removed first, and then the empty
                // view is shown or hidden by the remaining count.
                mDownloadedFragment.onDeleteSelectedUI();

                if (mDownloadedFragment.getDataCount() > 0) {
                    mDownloadedFragment.showEmpty(false);
                } else {
                    mDownloadedFragment.showEmpty(true);
                }
                break;
            }
            case AppMessage.MSG_DOWNLOAD_DELDOWNLOADING_TASK_DONE: {
                mDownloadingFragment.onDeleteSelectedUI();
                if (mDownloadingFragment.getDataCount() > 0) {
                    mDownloadingFragment.showEmpty(false);
                } else {
                    mDownloadingFragment.showEmpty(true);
                }
                break;
            }
            case AppMessage.MSG_DOWNLOAD_REPORT_NEWTASK: {
                TaskCookFeedback taskFeedback = (TaskCookFeedback) event.mMsgData;
                // With no error, only modes 0 and 2 update the downloading list. With an error,
                // any mode updates it, and the error text from getTaskError is shown.
                if(taskFeedback.nErrorCode==DownloadManagerXL.XL_NO_ERROR){
                    if(taskFeedback.mTaskMode == 0
                            || taskFeedback.mTaskMode == 2){
                        mDownloadingFragment.updateFeedback(taskFeedback);
                    }
                }else{
                    mDownloadingFragment.updateFeedback(taskFeedback);
                    String strText = DownloadMainManager.getTaskError(getContext(), taskFeedback.nErrorCode);
                    ToastUtils.show(strText);
                }

                break;
            }
            case AppMessage.MSG_DOWNLOAD_SHOWSELECT: {
                boolean bShow = (Boolean) event.mMsgData;
                setImageShowSelectState(bShow);
                break;
            }
            case AppMessage.MSG_DOWNLOAD_GROUP_SETPLAYURL: {
                DownloadPlayUrl playUrl = (DownloadPlayUrl) event.mMsgData;
                mDownloadedFragment.updateData(playUrl);
                break;
            }
            case AppMessage.MSG_DOWNLOAD_REQ_HIDESELECT: {
                int nPos = (Integer) event.mMsgData;
                onHideSelect(nPos);
                break;
            }
            case AppMessage.MSG_DOWNLOAD_NETWORK_CHANGED: {

                NetworkInfo networkInfo = (NetworkInfo) event.mMsgData;
                // A null NetworkInfo is treated as disconnected. When it is present, only the
                // DISCONNECTED state shows the toast.
                if (networkInfo != null) {
                    if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED ) {
                        ToastUtils.show(R.string.download_network_disconnect);
                    }
                } else {
                    ToastUtils.show(R.string.download_network_disconnect);
                }
                break;
            }
            case AppMessage.MSG_DOWNLOAD_REQ_PLAYDOWNLOADEDING:
                // The payload is a row index in the downloading list, passed on for playback.
                if (mDownloadingFragment != null){
                    int nIndex = (Integer) event.mMsgData;
                    mDownloadingFragment.onReqPlayDownloading(nIndex);
                }

                break;
            case AppMessage.MSG_DOWNLOAD_REQ_PLAYDOWNLOADED:
                if (mDownloadedFragment != null){
                    int index = (Integer) event.mMsgData;
                    mDownloadedFragment.onReqPlayDownloaed(index);
                }
                break;
            case AppMessage.MSG_APP_NOTENGOUGHSPACE:
                // The cleanup dialog appears only while this fragment is visible and the prompt
                // has not been turned off in cache settings.
                if (isVisible()
                && !CacheSettingUtil.getIsNotPromptAnymore(getActivity())) {
                    new NoSpaceDialog().showCleanDialog(getContext(), (DownloadDBManager.CacheFileSize)event.mMsgData, getChildFragmentManager(),null,null);
                }
                break;

            case AppMessage.MSG_DOWNLOAD_GROUP_DONE: {

                // Handles a finished group the way TASKINFO_UPDATE handles status 2, but without
                // checking the mode.
                TaskStatus status = (TaskStatus) event.mMsgData;
                // 第一步 更新正在下载 列表    删除
                mDownloadingFragment.removeData(status);
                // 第二步 显示 下载成功的提示
                ToastUtils.show(R.string.download_successed);
                // 第三步 更新 正在下载文字个数
                postDownloadCount();

                break;
            }



            case AppMessage.MSG_DOWNLOAD_GROUP_TASKINFO_UPDATE: {
                TaskStatus status = (TaskStatus) event.mMsgData;
                // Only mode 2 progress is applied here, and a status of 2 is ignored in this
                // branch.
                if (status.mTaskMode == 2
                        && status.mTaskStatus != 2) {
                    // 更新正在下载 列表中的 下载进度
                    mDownloadingFragment.updateData(status);
                }

                break;
            }

            case AppMessage.MSG_DOWNLOADING_SELECTCHANGED:{
                mDownloadingFragment.onSelectedChange();
                break;
            }
            case AppMessage.MSG_DOWNLOAD_SELECTCHANGED:{
                mDownloadedFragment.onSelectedChange();
                break;
            }
            case AppMessage.MSG_DOWNLOAD_REQ_OPENFOLDER:{
                String path  = (String) event.mMsgData;
                openDirectory(path);
                break;
            }
            case AppMessage.MSG_DOWNLOAD_REQ_COPYPATH:{
                  String strPath = (String) event.mMsgData;
                   copyString2Clip(strPath);
                break;
            }
            case AppMessage.MSG_DOWNLOAD_REQ_CLINKDEVICES:{
                // The payload is a row index in the downloaded list, and the item at that row is
                // passed to onShowClinkDevices.
                int nIndex = (Integer) event.mMsgData;
                // 去拿到当前点中的位置的实体类
                DownloadDatasBase.TaskShowUIInfoBase taskInfo = (DownloadDatasBase.TaskShowUIInfoBase) mDownloadedFragment.getItem(nIndex);
                // 去显示dialog

                onShowClinkDevices(taskInfo);
                break;
            }
            case AppMessage.MSG_DOWNLOAD_MAX_TASKCOUNT:{
               boolean bRet =(Boolean) event.mMsgData;
                // The start-all state is applied only when the downloading list has at least one
                // entry.
                if( mDownloadingFragment.getDataCount()>0 ){
                    mDownloadingFragment.setStartAllState(bRet);
                }
                break;
            }
            case AppMessage.MSG_DOWNLOAD_DOWNLOADING_COUNT:{
                // The count fills tab 0's title, and the start-all control is shown only when the
                // count is above zero.
                int nCount= (Integer) event.mMsgData;
                setDownloadTitle(0, nCount );
                mDownloadingFragment.showStartAll(nCount>0);

                break;
            }
            case AppMessage.MSG_DOWNLOAD_DOWNLOADED_COUNT:{
                int nCount= (Integer) event.mMsgData;
                setDownloadTitle(1, nCount );
                break;
            }
            case AppMessage.MSG_DOWNLOAD_PARSEM3U8_FAILED:{
                TaskStatus status = (TaskStatus) event.mMsgData;
                // Only modes 0 and 9 update the downloading list here.
                if( status.mTaskMode == 0
                        || status.mTaskMode == 9 ){
                mDownloadingFragment.updateData(status);
            }
                break;
            }
            case AppMessage.MSG_DOWNLOAD_RES_WAITINGTASKLIST:{
                ArrayList<Long> arTask =(ArrayList<Long>)event.mMsgData;
                // A null or empty list of task ids is ignored, so the waiting markers stay as they
                // were.
                if (arTask != null && arTask.size()>0) {
                    mDownloadingFragment.updateWaittingList(arTask);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the view is gone, because the handlers touch views that no
        // longer exist.
        unregisterEventBus();
    }

    /**
     * Counts come from the current list sizes. The flag is true for the downloading list and false
     * for the downloaded list.
     */
    public void postDownloadCount() {
        int nDoneCount = mDownloadedFragment.getDataCount();
        mDownloadedFragment.postDownloadCount(false, nDoneCount);
        int nDownloadingCount = mDownloadingFragment.getDataCount();
        mDownloadingFragment.postDownloadCount(true, nDownloadingCount);
    }

    /**
     * A non-null report overrides both list sizes. A null report falls back to the sizes, the same
     * as the version with no arguments.
     */
    public void postDownloadCount(DownloadDBManager.ReportDownloadCount reportCount) {

        int nDoneCount = mDownloadedFragment.getDataCount();
        if (reportCount != null) {
            nDoneCount = reportCount.mDoneCount;
        }
        mDownloadedFragment.postDownloadCount(false, nDoneCount);
        int nDownloadingCount = mDownloadingFragment.getDataCount();
        if (reportCount != null) {
            nDownloadingCount = reportCount.mDownloadingCount;
        }
        mDownloadingFragment.postDownloadCount(true, nDownloadingCount);
    }

    public void postReqwaitlist() {
        // For example, 2 done plus 3 downloading against an mTaskCount of 8 gives 5 < 8, so
        // nothing is posted yet. Before any report, mTaskCount is 0, so every call posts.
        if (mDownloadedFragment.getDataCount() + mDownloadingFragment.getDataCount() >= mTaskCount) {
            DownloadTaskEvent e = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REQ_WAITINGTASKLIST, null);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Uses reflection to read TabLayout's private mTabStrip field. getDeclaredField looks only at
     * the runtime class, and if the lookup or the read fails the method returns without changing
     * anything. Each tab then gets equal weight and margins given in dip.
     */
    public static void setIndicator(Context context, TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }

        // dip values are converted with the system display metrics, and the cast truncates. For
        // example, 10 dip at density 2.0 gives 20 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);

            // A width of 0 with weight 1 splits the row evenly across the tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    public static float getPXfromDP(float value, Context context) {
        // Converts with the given context's metrics, unlike setIndicator, which uses the system
        // metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }



    public void onShowDownloading() {
        // The start-all control is shown only when the list has entries. The empty branch leaves
        // that control as it was.
        if (mDownloadingFragment.getDataCount() > 0) {
            mDownloadingFragment.showEmpty(false);
            mDownloadingFragment.showStartAll(true);
        } else {
            mDownloadingFragment.showEmpty(true);
        }
    }


    public void onShowDownloaded() {
        if (mDownloadedFragment.getDataCount() > 0) {
            mDownloadedFragment.showEmpty(false);
        } else {
            mDownloadedFragment.showEmpty(true);
        }
    }

    /**
     * 设置下载列表的title
     * @param nIndex int : tab index
     */
    public void setDownloadTitle(int nIndex, int nCount) {
        // For example, nIndex 0 with nCount 3 gives the downloading title followed by " (3)", and
        // a count of 0 gives the bare title. mTitle is updated only when the tab exists, and
        // indexes outside 0..1 are ignored.
        int[] arResId = new int[]{R.string.downloadhistory_downloading,
                R.string.downloadhistory_downloaded};
        if (nIndex >= 0 && nIndex < arResId.length) {
            String strText = getResources().getString(arResId[nIndex]);
            if (nCount > 0) {
                strText += " (" + nCount + ")";
            }
            XTabLayout.Tab tab = mTabs.getTabAt(nIndex);
            if (tab != null) {
                tab.setText(strText);
                mTitle.set(nIndex,strText);
                mTabs.invalidate();
            }
        }
    }

    public void postFilmSeriesUpdated(DownloadDatasBase.TaskShowUIInfo base){
        // Sends the finished task as a film-series update event on the default bus.
        DownloadFilmSeriesEvent event =
                new DownloadFilmSeriesEvent(AppMessage.MSG_DOWNLOAD_FILM_SERIES_UPDATED,base);
        EventBus.getDefault().post(event);
    }
}

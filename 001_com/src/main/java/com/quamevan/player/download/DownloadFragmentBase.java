/*
 * Backs a download list screen, either in-progress or finished tasks as chosen by mbDownloading,
 * with a DownloadDatasProvider holding the rows and a DownloadHistoryAdapter drawing them.
 * Subclasses must call steupDownloadingListView first, because most methods use the adapter, list
 * view and select-all label it sets. Provider mutators refresh the adapter only when the provider
 * reports a change. Taps post play requests on EventBus, while the play methods post a sticky
 * PlayVideoEvent before starting the player activity. Selection mode lets the user mark rows and
 * delete them, refusing when one is playing and posting the new row count afterwards.
 */
package com.quamevan.player.download;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadFilmSeriesEvent;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.PlayingFilmUtil;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.event.PlayerStickyEvent;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadDatasProvider;
import com.quamevan.player.paly.download_base.DownloadPlayUrl;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DownloadFragmentBase extends Fragment {
    /**
     * Bar of selection actions; setShowSelected reads it, so it must be assigned before that
     * method runs.
     */
    public RelativeLayout mLayoutAction;
    private RelativeLayout mLayoutContent;
    private RelativeLayout mLayoutEmpty;
    public ListView mlstDownloaded;
    public DownloadHistoryAdapter mDownloadedHistoryAdapter;
    public DownloadDatasProvider mDownloadedHistoryProvider = new DownloadDatasProvider();
    public RelativeLayout mLayoutStartAll;
    /**
     * Read by getMsgRecevier only when the adapter is built in steupDownloadingListView, so a
     * handler set after setup never reaches the adapter.
     */
    public Handler mMsgRecevier = null;
    public View mViewBase = null;

    public TextView mTxtselectall;
    public boolean mSelectedAll = false;
    /**
     * Chosen at setup; it decides which play request a tap posts, which delete message is sent,
     * whether deletion needs a dialog and which count message is posted.
     */
    public boolean mbDownloading  = false;

    public Handler getMsgRecevier() {
        return mMsgRecevier;
    }

    /**
     * The adapter may still be null before setup; the provider is updated anyway and the list
     * redraws once the adapter exists.
     */
    public void addData(DownloadDatasBase.TaskShowUIInfoBase task) {
        boolean bRet = mDownloadedHistoryProvider.addData(task);
        if(bRet) {
            if(mDownloadedHistoryAdapter != null) {
                mDownloadedHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateFeedback(TaskCookFeedback feedback) {
        boolean bRet = mDownloadedHistoryProvider.updateFeedback(feedback);
        if(bRet) {
            if(mDownloadedHistoryAdapter != null) {
                mDownloadedHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    // update status
    public void updateData(TaskStatus status) {
        // One-element array used as an out parameter so the provider can report the affected row;
        // it starts at -1 when no row is found.
        int[] nRetPos = {-1};
        boolean bRet = mDownloadedHistoryProvider.updateData(status, nRetPos);
        // A true result redraws the whole list; otherwise only the row at nRetPos[0] is refreshed
        // through updataView, which needs the adapter and list view from setup.
        if(bRet) {
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        } else {
            mDownloadedHistoryAdapter.updataView(nRetPos[0], mlstDownloaded);
        }
    }

    public void updateData(DownloadPlayUrl url) {
        boolean bRet = mDownloadedHistoryProvider.updateData(url);
        if(bRet) {
            if(mDownloadedHistoryAdapter != null) {
                mDownloadedHistoryAdapter.notifyDataSetChanged();
            }
        }
    }
    public void removeData(TaskStatus status) {
        removeData(status.mAutoId);
    }

    public void removeData(long nAutoId) {
        // The provider returns a negative value when no row has that id, and then nothing is
        // redrawn.
        if(mDownloadedHistoryProvider.removeData(nAutoId) > -1) {
            if (mDownloadedHistoryAdapter != null) {
                mDownloadedHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rows are read from the provider, not from the adapter, so the index is a provider row
     * position.
     */
    public DownloadDatasBase.TaskShowUIInfoBase getItem(int nPos) {
        DownloadDatasBase.TaskShowUIInfoBase info = mDownloadedHistoryProvider.getRowData(nPos);
        return info;
    }

    public int getDataCount() {
        return mDownloadedHistoryProvider.getCount();
    }


    public void notifyChanged() {
        mDownloadedHistoryAdapter.notifyDataSetChanged();
    }



    /**
     * When every row is marked, SelectAll(true) sets mSelectedAll and refreshes the list; when
     * not, mSelectedAll keeps its old value and only the label changes.
     */
    public void onSelectedChange() {
        boolean bSelectAll = mDownloadedHistoryAdapter.isAllSelected();
        if(bSelectAll) {
            SelectAll(bSelectAll);
        }

        // The label offers the opposite action: it reads as "not select all" once everything is
        // selected, else "select all".
        mTxtselectall.setText(bSelectAll ? R.string.downloadhistory_notselectedall : R.string.downloadhistory_selectedall);
    }

    /**
     * Must run before any method that uses the adapter, list view or select-all label; it wires
     * the adapter to the shared provider, so provider changes show after notifyDataSetChanged.
     */
    protected void steupDownloadingListView(View view, int id, boolean bIsDownloading, TextView txtSelectAll) {
        mTxtselectall = txtSelectAll;
        mbDownloading = bIsDownloading;

        mViewBase = view;
        mlstDownloaded = (ListView) view.findViewById(id);
        mLayoutContent = (RelativeLayout) view.findViewById(R.id.layout_content);
        mLayoutEmpty = (RelativeLayout) view.findViewById(R.id.layout_empty);
        // getMsgRecevier is read once here, so the adapter keeps whatever handler was set before
        // this call.
        mDownloadedHistoryAdapter = new DownloadHistoryAdapter(getContext(), mDownloadedHistoryProvider, getMsgRecevier(), bIsDownloading, getChildFragmentManager());
        mlstDownloaded.setAdapter(mDownloadedHistoryAdapter);
        mlstDownloaded.setOnScrollListener(new AbsListView.OnScrollListener() {
            //当滚动的状态发生改变的时候回调
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    default:
                        return;
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Long presses go to onListViewItemLongClick, which returns false here so the press is not
        // consumed; subclasses can override it.
        mlstDownloaded.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int nPos, long nId) {
                boolean bRet = onListViewItemLongClick(adapterView, view, nPos, nId);
                return bRet;
            }
        });

        mlstDownloaded.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> pAdapterView, View view, int nPos, long nId) {
                // In selection mode a tap toggles that row's mark; otherwise it requests playback
                // of the row at nPos.
                if (isShowSelected()) {
                    if(mDownloadedHistoryAdapter.isSelectedIndex(nPos)) {
                        mDownloadedHistoryAdapter.removeSelectedIndex(nPos);
                    } else {
                        mDownloadedHistoryAdapter.addSelectedIndex(nPos);
                    }
                    mDownloadedHistoryAdapter.notifyDataSetChanged();
                    // Called after the redraw so the select-all label and mSelectedAll follow the
                    // new marks.
                    onSelectedChange();
                } else {
                    // The row position is sent as the event data, which onReqPlayDownloading or
                    // onReqPlayDownloaed can use as a provider index.
                    if(mbDownloading == true) {
                        postEvent(AppMessage.MSG_DOWNLOAD_REQ_PLAYDOWNLOADEDING, nPos);
                    } else {
                        postEvent(AppMessage.MSG_DOWNLOAD_REQ_PLAYDOWNLOADED, nPos);
                    }
                }
            }
        });
    }

    public void postEvent(int nMsgType, Object oData) {
        DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, oData);
        EventBus.getDefault().post(event);
    }

    /**
     * PlayerStickyEvent posts itself as sticky, so a subscriber registered later still gets the
     * latest value.
     */
    public void postStickyEvent(int nMsgType, Object oData) {
        PlayerStickyEvent event = new PlayerStickyEvent(nMsgType, oData);
        event.postSticky();
    }

    /**
     * A group row opens the series screen; a single row is played from its local path, and null or
     * other row types do nothing.
     */
    public void onReqPlayDownloaed(int nIndex) {
        DownloadDatasBase.TaskShowUIInfoBase itemBase = mDownloadedHistoryProvider.getRowData(nIndex);
        if(itemBase != null) {
            if(itemBase instanceof DownloadDatasBase.TaskShowUIGroup) {
                showDownloadedSerierFragment((DownloadDatasBase.TaskShowUIGroup) itemBase);
            } else if(itemBase instanceof DownloadDatasBase.TaskShowUIInfo) {
                DownloadDatasBase.TaskShowUIInfo item = (DownloadDatasBase.TaskShowUIInfo) itemBase;
                // Marked as played before launch; notifyChanged at the end redraws the row with
                // the new state.
                item.mIsPlayed = true;
                long nFilmAutoId = item.mFilmAutoId;
                long nStageId = item.mStageId;
                boolean bIsLive = false;

                // When the file's folder holds .dat files the URL comes from
                // DownloadGroupTask.generatePlay; otherwise the local path is played directly.
                boolean bIsGroupVideo = isGroupVideo(item.mLocalUrl);
                String strUrl;
                if (bIsGroupVideo == true) {
                    strUrl = DownloadGroupTask.generatePlay(item.mSource, item.mLocalUrl, item.mInitUrl);
                } else {
                    strUrl = item.mLocalUrl;
                }
                // Only task mode 2 sets the group flag: mode 2 gives 1, modes 0 and 1 give 0.
                int nGroupFlag = item.mTaskMode == 2 ? 1 : 0;
                PlayVideoEvent videoEvent = new PlayVideoEvent(bIsLive, strUrl, nFilmAutoId, null, nStageId, null);
                videoEvent.setGroupFlag(nGroupFlag);
                // Posted as sticky before the activity starts, so the player screen can read it
                // after it subscribes.
                EventBus.getDefault().postSticky(videoEvent);

                Intent demandIntent = new Intent(getContext(), UtilBase.getPlayActivityClass());
                startActivity(demandIntent);
                notifyChanged();
            }
        }
    }

    /**
     * The snackbar is built on mViewBase, then colored and extended through SnackbarUtil, so the
     * calls keep this order and show comes last.
     */
    public void SnackBarShow(String strText) {
        SnackbarUtil.ShortSnackbar(mViewBase, strText, 1);
        SnackbarUtil.setSnackBarColor(SnackbarUtil.blue);
        SnackbarUtil.SnackBarAddView(R.layout.snackbar_addview, 1);
        SnackbarUtil.show();
    }

    public void SnackBarShow(int nStringId) {
        String strText = getResources().getString(nStringId);
        SnackBarShow(strText);
    }
    /**
     * Plays a task that is still downloading once it has at least TRY_PLAY_PERCENT percent; below
     * that it shows a toast, leaves mIsPlayed false and returns.
     */
    public void onReqPlayDownloading(int nIndex) {
        DownloadDatasBase.TaskShowUIInfoBase itemBase = mDownloadedHistoryProvider.getRowData(nIndex);
        if(itemBase == null || itemBase instanceof DownloadDatasBase.TaskShowUIInfo == false) {
            return;
        }

        DownloadDatasBase.TaskShowUIInfo item = (DownloadDatasBase.TaskShowUIInfo) itemBase;

        final int TRY_PLAY_PERCENT = 15; // >= 15% can play
        long nAutoId = item.mAutoId;
        String strUrl = null;
        boolean bIsLive = false;
        boolean bIsPlayed = false;
        // A percent of zero or less is reloaded from the database before the check, e.g. stored 0
        // with 20 in the database passes, while 10 shows the cannot-play toast.
        if(item.mStatus.mPercent <= 0) {
            item.mStatus.mPercent = DownloadDBManager.getDownloadPercent(getContext(), nAutoId);
        }

        int nGroupFlag = 0;
        boolean bIsGroupVideo = isGroupVideo(item.mLocalUrl);
        // The group path needs both a non-zero task mode and .dat files next to the file; any
        // other task takes the plain path below.
        if(item.mTaskMode != 0 && bIsGroupVideo == true) {
            // group downlading
            if(item.mStatus.mPercent >= TRY_PLAY_PERCENT) {
                // can play
                bIsPlayed = true;
                String mGroupPlayUrl = DownloadGroupTask.generatePlay(item.mSource, item.mLocalUrl, item.mInitUrl);
                // An empty generated URL counts as failure: a toast shows, the row stays unplayed
                // and no event is posted.
                if (mGroupPlayUrl.length() > 0) {
                    // make playUrl
                    strUrl = mGroupPlayUrl;
                }  else {
                    ToastUtils.show(R.string.downloading_general_play_failed);
                    item.mIsPlayed = false;
                    return;
                }

                nGroupFlag = 1;
            } else {
                ToastUtils.show(R.string.downloading_cannot_play);
                item.mIsPlayed = bIsPlayed;
                return;
            }
        } else {
            // global task
            if(item.mStatus.mPercent >= TRY_PLAY_PERCENT) {
                bIsPlayed = true;
                strUrl = item.mLocalUrl;
                nGroupFlag = 0;
            } else {
                ToastUtils.show(R.string.downloading_cannot_play);
                item.mIsPlayed = bIsPlayed;
                return;
            }
        }

        long nFilmAutoId = item.mFilmAutoId;
        long nStageId = item.mStageId;
        // Same launch order as for finished rows: sticky video event, player activity, list
        // redraw.
        PlayVideoEvent videoEvent = new PlayVideoEvent(bIsLive, strUrl, nFilmAutoId, null, nStageId, null);
        videoEvent.setGroupFlag(nGroupFlag);
        EventBus.getDefault().postSticky(videoEvent);

        Intent demandIntent = new Intent(getContext(), UtilBase.getPlayActivityClass());
        startActivity(demandIntent);
        notifyChanged();

        // The current percent is posted as a sticky event after the launch.
        postStickyEvent(AppMessage.MSG_DOWNLOAD_PLAY_PERCENT, item.mStatus.mPercent);
        item.mIsPlayed = bIsPlayed;
    }


    // do nothing
    public boolean onListViewItemLongClick(AdapterView<?> adapterView, View view, int nPos, long nId) {
        return false;
    }

    public void setShowSelected(final boolean bShow) {
        // Leaving selection mode clears every mark, so reopening it starts with none selected.
        mDownloadedHistoryAdapter.setShowSelected(bShow);
        if(!bShow) {
            mDownloadedHistoryAdapter.clearSelectedIndex();
        }

        mDownloadedHistoryAdapter.notifyDataSetChanged();
        mLayoutAction.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if(bShow) {
            RelativeLayout.LayoutParams lis = (RelativeLayout.LayoutParams) mlstDownloaded.getLayoutParams();
            // While the action bar shows, the list sits above it so the bar does not cover the
            // last rows.
            lis.addRule(RelativeLayout.ABOVE, R.id.layout_action);
            mlstDownloaded.setLayoutParams(lis);
        } else {
            RelativeLayout.LayoutParams lis = (RelativeLayout.LayoutParams) mlstDownloaded.getLayoutParams();
            // An anchor id of 0 drops the ABOVE rule, letting the list reach the bottom again.
            lis.addRule(RelativeLayout.ABOVE, 0);
            mlstDownloaded.setLayoutParams(lis);
        }
    }

    public boolean isShowSelected() {
        // Returns false before setup, so taps are treated as play requests until the adapter
        // exists.
        return mDownloadedHistoryAdapter != null ? mDownloadedHistoryAdapter.isShowSelected() : false;
    }

    public void SelectAll(boolean bSelected) {
        mSelectedAll = bSelected;
        if(bSelected) {
            mDownloadedHistoryAdapter.selectAllSelectedIndex();
        } else {
            mDownloadedHistoryAdapter.clearSelectedIndex();
        }

        mDownloadedHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Reports the flag set by SelectAll; onSelectedChange does not reset it when a row is
     * unmarked.
     */
    public boolean IsSelectedAll() {
        return mSelectedAll;
    }

    /**
     * The UI removes the rows at once via onDeleteSelectedUI without waiting for the delete
     * handler.
     */
    public void postDeleteEvent(ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList) {
        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_DELDOWNLOADED_TASKS, arDeleteList);
        EventBus.getDefault().post(event);

        onDeleteSelectedUI();
    }

    /**
     * Cancel only dismisses the dialog; confirm dismisses it and then posts the delete, so nothing
     * is removed until confirm is pressed.
     */
    public void showDeleteConfirmDialog(final ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList) {
        final CustomDialogFragment customDialogFragment = new CustomDialogFragment();

        String strAlertMsg =  getResources().getString(R.string.DOWNLOAD_HISTORY_DELETE_CONFIRM);
        customDialogFragment.setContent(strAlertMsg);
        customDialogFragment.setConfirmText(getString(R.string.confirm));
        customDialogFragment.setConfirmBtColor(getResources().getColor(R.color.color_statusbar));
        customDialogFragment.setCancelText(getString(R.string.cancel));
        customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogFragment.dismiss();
                postDeleteEvent(arDeleteList);
            }
        });
        customDialogFragment.show(getChildFragmentManager(), "app_downloa_cancel_by_backpress");
    }

    /**
     * Returns the first non-null entry whose film and stage PlayingFilmUtil reports as playing, or
     * null when none is.
     */
    protected DownloadDatasBase.TaskRequestDelete foundPlaying(ArrayList<DownloadDatasBase.TaskRequestDelete> arAutoId) {
        DownloadDatasBase.TaskRequestDelete PlayingTask = null;
        for(int i = 0; i < arAutoId.size(); ++ i) {
            DownloadDatasBase.TaskRequestDelete deleteTask = arAutoId.get(i);
            if(deleteTask == null) {
                continue;
            }

            boolean bFound = PlayingFilmUtil.isPlaying(deleteTask.mFilmAutoId, deleteTask.mStageId);
            if(bFound == true) {
                PlayingTask = deleteTask;
                break;
            }
        }

        return PlayingTask;
    }

    /**
     * One playing task blocks the whole delete. Downloading tasks are deleted at once; finished
     * tasks ask first only when any selected row is unplayed.
     */
    public void DeleteAllSelected() {
        // An empty selection only shows a toast and deletes nothing.
        ArrayList<DownloadDatasBase.TaskRequestDelete> arAutoId = mDownloadedHistoryAdapter.getSelectedAutoIdList();
        if(arAutoId.size() > 0) {
            DownloadDatasBase.TaskRequestDelete PlayingTask = foundPlaying(arAutoId);
            if(PlayingTask != null) {
                // show snackbar
                String strText = String.format("【%s%s】正在播放,无法删除,请确认.",
                        PlayingTask.mFilmName, PlayingTask.mFilmStageName != null ? " " + PlayingTask.mFilmStageName : "");
                SnackbarUtil.showLongSnackBar(getView(), strText, 3);
                // This early return skips the count posted at the end of the method.
                return;
            } else {
                if(mbDownloading) {
                    // delete the selected downloading tasks
                    DownloadTaskEvent lastEvent = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_DELDOWNLOADING_TASKS, arAutoId);
                    EventBus.getDefault().post(lastEvent);
                    onDeleteSelectedUI();
                } else {
                    // show confirm
                    if (mDownloadedHistoryAdapter.getUnplayedCount() > 0) {
                        showDeleteConfirmDialog(arAutoId);
                    } else {
                        postDeleteEvent(arAutoId);
                    }
                }
            }
        } else {
            ToastUtils.show(R.string.playhistory_no_selected);
        }
        // In the dialog case this count is posted before the user answers, so it still includes
        // the selected rows; confirming posts it again through onDeleteSelectedUI.
        postDownloadCount(mbDownloading, getDataCount());
    }

    public void onDeleteSelectedUI() {
        // The adapter drops the marked rows and reports how many it removed; with none removed,
        // selection mode is kept.
        int nDeleteCount = mDownloadedHistoryAdapter.deleteAllSelected();
        if(nDeleteCount > 0) {
            // Asks for selection mode to close, sending 0 for the downloading list and 1 for the
            // finished list.
            DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_REQ_HIDESELECT,
                    (mbDownloading) ? 0 : 1);
            EventBus.getDefault().post(event);
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
        postDownloadCount(mbDownloading, getDataCount());
    }

    /**
     * Counts through the adapter and gives 0 before setup, while getDataCount asks the provider
     * directly.
     */
    public int getItemCount() {
       return (mDownloadedHistoryAdapter == null ? 0 : mDownloadedHistoryAdapter.getCount());
    }

    public void clearDatas() {
        if(mDownloadedHistoryProvider != null) {
            mDownloadedHistoryProvider.clear();
            if(mDownloadedHistoryAdapter != null) {
                mDownloadedHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The message type depends on the list kind, with the count as event data.
     */
    public void postDownloadCount(boolean bDownloading, int nCount) {
        int nMsgType = AppMessage.MSG_DOWNLOAD_DOWNLOADING_COUNT;
        if(!bDownloading) {
            nMsgType = AppMessage.MSG_DOWNLOAD_DOWNLOADED_COUNT;
        }

        postEvent(nMsgType, nCount);
    }

    /**
     * The group is posted as a sticky event first, so the series activity started next can read
     * it.
     */
    public void showDownloadedSerierFragment(DownloadDatasBase.TaskShowUIGroup group) {
        DownloadFilmSeriesEvent event = new DownloadFilmSeriesEvent(AppMessage.MSG_DOWNLOAD_FILM_SERIES_GROUPDATA, group);
        EventBus.getDefault().postSticky(event);
        UtilBase.startActivity(getContext(), UtilBase.getDownloadFilmSeriesClass());
    }


    // show empty; a page whose view is not made yet keeps its layout's state
    protected void showEmpty(boolean bEmpty) {
        if (mLayoutEmpty == null || mLayoutContent == null) {
            return;
        }
        if (bEmpty) {
            // Empty and content layouts are shown one at a time.
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        } else {
            mLayoutEmpty.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A file path is swapped for its parent folder; the path is a group video when that folder
     * holds at least one .dat file, else false.
     */
    public boolean isGroupVideo(String strPath) {
        String strParent = strPath;
        if(FileUtils.isDirecotry(strParent) == false) {
            strParent = FileUtils.getParentPath(strPath);
        }

        ArrayList<String> arItem =  DownloadGroupTask.seachFiles(strParent, ".dat");
        boolean bRet = false;
        if(arItem.size() > 0) {
            bRet = true;
        }
        return bRet;
    }



}

/*
 * Shows the downloaded episodes of one film series in a list and lets the user play one,
 * multi-select and delete some, or ask to download more. Data and most user requests travel
 * through EventBus as DownloadFilmSeriesEvent messages. A GROUPDATA message stores the group and
 * fills mDownloadedHistoryProvider, which the adapter reads. Clicks post requests, such as play or
 * hide-selection, that this same fragment receives back on the main thread and handles. Selection
 * mode and the selected rows are kept in the adapter; setShowSelected keeps the action bar and the
 * list layout in step with it.
 */
package com.quamevan.player.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadFilmSeriesEvent;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.PlayingFilmUtil;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadDatasProvider;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedFilmSeriesFragment extends DownloadHistoryBaseFragment {
    /**
     * Rows shown by the adapter; initData adds each group item here, and position-based handlers
     * read rows back by index.
     */
    public DownloadDatasProvider mDownloadedHistoryProvider = new DownloadDatasProvider();

    public TextView mTxtselectall;
    public TextView mTxtMovieName;
    public ImageView mImgBack;
    public TextView mImgShowSelect;
    public RelativeLayout mLayoutAction;
    public TextView mTxtdelete;
    public DownloadHistoryAdapter mDownloadedHistoryAdapter;
    public ListView mlstDownloaded;
    /**
     * Records the last value passed to SelectAll.
     */
    public boolean mSelectedAll = false;
    /**
     * Group received with the GROUPDATA message; it stays null until then. The UPDATED check and
     * onShowDownload both read its film id.
     */
    public DownloadDatasBase.TaskShowUIGroup mInputGroup =null;
    public RelativeLayout mLayoutImage;
    public ImageView mImgAddMovie;
    public TextView mTxtAddMovie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up first, the adapter is built next, and click listeners are wired
        // after that. The bus is registered last, because sticky events are delivered at
        // registration and their handlers touch the views and the adapter.
        View view=inflater.inflate(R.layout.fragment_downloaded_film_series, container, false);
        init(view);
        steupHistoryListView(view);
        initEvents();
        registerEventBus();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so handlers that touch this view stop
        // receiving events once it is gone.
        unregisterEventBus();
    }

    protected void init(View view){
        mTxtselectall = (TextView)view. findViewById(R.id.txt_selectedall);
        mTxtMovieName = (TextView)view. findViewById(R.id.txt_moviename);
        mImgBack = (ImageView)view. findViewById(R.id.img_back);
        mImgShowSelect = (TextView)view. findViewById(R.id.img_showselect);
        mLayoutAction = (RelativeLayout)view. findViewById(R.id.layout_action);
        mTxtdelete = (TextView)view. findViewById(R.id.txt_delete);
        mLayoutImage=(RelativeLayout)view. findViewById(R.id.layout_image);
        mImgAddMovie=(ImageView)view. findViewById(R.id.img_add_movie);
        mTxtAddMovie = (TextView)view. findViewById(R.id.txt_add_movie);
    }
    /**
     * Adds every non-null item of the group to the provider, sorts it, redraws the list and shows
     * the group name as the title. A null group changes nothing.
     */
    protected void initData(DownloadDatasBase.TaskShowUIGroup input) {
        if (input != null){
            for (int i = 0; i < input.getCount(); i++) {
                DownloadDatasBase.TaskShowUIGroupItem item = input.getItem(i);
                if (item != null)
                    mDownloadedHistoryProvider.addData(item);
            }
            // Sorting happens before the redraw, so the adapter draws the rows in sorted order.
            mDownloadedHistoryProvider.sortDatasByRunning();
            notifyChanged();

            mTxtMovieName.setText(input.mName);
        }
    }
    protected void initEvents() {
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTxtselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label always names the opposite action. With nothing selected, bSelected is
                // false, so every row gets selected and the label switches to the notselectedall
                // text.
                boolean bSelected=mDownloadedHistoryAdapter.isAllSelected();
                SelectAll(!bSelected);
                mTxtselectall.setText((!bSelected) ? R.string.downloadhistory_notselectedall:R.string.downloadhistory_selectedall);
            }
        });

        mTxtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteAllSelected();
            }
        });
        mImgShowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection mode can be switched on only when the list has rows, but it can always
                // be switched off, even on an empty list; otherwise a toast is shown.
                boolean bSelect=isShowSelected();
                if (mDownloadedHistoryAdapter.getCount()>0||bSelect){
                    setShowSelected(!bSelect);
                    mDownloadedHistoryAdapter.setShowSelected(!bSelect);
                    setImageShowSelectState(!bSelect);
                }
                else {
                    ToastUtils.show(R.string.myfavorite_showselected_failed);
                }

            }
        });

        mLayoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowDownload();
            }
        });
        mImgAddMovie.setOnClickListener((View.OnClickListener) v -> {
            onShowDownload();
        });
        mTxtAddMovie.setOnClickListener((View.OnClickListener) v -> {
            onShowDownload();
        });
    }
    /**
     * While selection mode is on, the toggle reads as a cancel label; while it is off, it reads as
     * a select label.
     */
    public void setImageShowSelectState(boolean bShow){
        if (!bShow){
            mImgShowSelect.setText(R.string.downloadhistory_select);
        }
        else{
            mImgShowSelect.setText(R.string.downloadhistory_cancelselect);
        }
        mImgShowSelect.invalidate();
    }
    public void setInputGroup(DownloadDatasBase.TaskShowUIGroup inputGroup) {
        this.mInputGroup = inputGroup;
    }

    public DownloadDatasBase.TaskShowUIGroup getInputGroup() {
        return mInputGroup;
    }

    /**
     * The adapter is built on the same provider that initData fills, so notifyChanged is enough to
     * show new rows.
     */
    protected void steupHistoryListView(View view) {
        mlstDownloaded = (ListView) view.findViewById(R.id.lst_downloaded);
        mDownloadedHistoryAdapter = new DownloadHistoryAdapter(getContext(), mDownloadedHistoryProvider, null, false,getChildFragmentManager());
        mlstDownloaded.setAdapter(mDownloadedHistoryAdapter);

        mlstDownloaded.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        mlstDownloaded.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // onListViewItemLongClick always returns false, so this listener never reports the
                // long press as consumed.
                boolean bRet= onListViewItemLongClick(parent, view, position, id);
                return bRet;
            }
        });
        mlstDownloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap flips that row's selection and refreshes the select-all
                // label. Outside it, the tap becomes a play request that onEventMainThread passes
                // to onReqPlayDownload.
                if (isShowSelected()){
                    if (mDownloadedHistoryAdapter.isSelectedIndex(position)) {
                        mDownloadedHistoryAdapter.removeSelectedIndex(position);
                    }
                    else
                        mDownloadedHistoryAdapter.addSelectedIndex(position);
                    mDownloadedHistoryAdapter.notifyDataSetChanged();
                    onSelectedChange();
                }
                else{
                    postEvent(AppMessage.MSG_DOWNLOAD_REQ_PLAYDOWNLOADED,position);
                }
            }
        });
    }
    /**
     * Enters selection mode only if it is not already on. It then broadcasts SHOWSELECT true,
     * which this fragment also receives to switch the toggle label.
     */
    public boolean onListViewItemLongClick(AdapterView<?> parent, View view, int position, long id){
        boolean bRet=false;
        if (mDownloadedHistoryAdapter!=null &&!mDownloadedHistoryAdapter.isShowSelected() ){
            setShowSelected(true);
            DownloadFilmSeriesEvent event=new DownloadFilmSeriesEvent(AppMessage.MSG_DOWNLOAD_SHOWSELECT, true);
            EventBus.getDefault().post(event);
        }
        return bRet;
    }
    public boolean isShowSelected(){
        return  mDownloadedHistoryAdapter!=null?mDownloadedHistoryAdapter.isShowSelected():false;
    }
    /**
     * Leaving selection mode also clears every selected index.
     */
    public void setShowSelected(boolean bShow){
        mDownloadedHistoryAdapter.setShowSelected(bShow);
        if (!bShow){
            mDownloadedHistoryAdapter.clearSelectedIndex();
        }
        mDownloadedHistoryAdapter.notifyDataSetChanged();
        mLayoutAction.setVisibility((bShow)?View.VISIBLE:View.GONE);
        if (bShow){
            // With the action bar visible, the list is anchored above it so the bar does not cover
            // the last rows. Setting the rule anchor to 0 removes that anchoring when the bar is
            // hidden.
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)mlstDownloaded.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.layout_action);
            mlstDownloaded.setLayoutParams(params);
        }
        else{
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)mlstDownloaded.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, 0);
            mlstDownloaded.setLayoutParams(params);
        }
    }

    /**
     * Selects or clears every row in the adapter and redraws the list.
     */
    public void SelectAll(boolean bSelected){
        mSelectedAll=bSelected;
        if (bSelected) {
            mDownloadedHistoryAdapter.selectAllSelectedIndex();
        }
        else {
            mDownloadedHistoryAdapter.clearSelectedIndex();
        }
        mDownloadedHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first non-null task whose film auto id and stage id PlayingFilmUtil reports as
     * playing, or null if there is none.
     */
    protected DownloadDatasBase.TaskRequestDelete foundPlaying(ArrayList<DownloadDatasBase.TaskRequestDelete> arAutoId){
        DownloadDatasBase.TaskRequestDelete PlayingTask=null;
        for (int i=0;i<arAutoId.size();i++){
            DownloadDatasBase.TaskRequestDelete deleteTask = arAutoId.get(i);
            if (deleteTask != null){
                boolean bFound=PlayingFilmUtil.isPlaying(deleteTask.mFilmAutoId,deleteTask.mStageId);
                if (bFound){
                    PlayingTask=deleteTask;
                    break;
                }
            }
        }
        return PlayingTask;
    }

    /**
     * Deletion has four outcomes. Nothing selected gives a toast. If any selected episode is
     * playing, a snackbar names it and nothing is deleted. If the adapter reports unplayed rows,
     * the user must confirm first. Otherwise the delete is posted at once.
     */
    public void DeleteAllSelected() {
        ArrayList<DownloadDatasBase.TaskRequestDelete> arAutoId = mDownloadedHistoryAdapter.getSelectedAutoIdList();
        if (arAutoId.size() > 0) {
            DownloadDatasBase.TaskRequestDelete PlayingTask=foundPlaying(arAutoId);
            if (PlayingTask!=null){
                // The message shows the film name, followed by a space and the stage name when the
                // stage name is not null.
                String strText=String.format("【%s%s】正在播放,无法删除,请确认.",PlayingTask.mFilmName,
                        PlayingTask.mFilmStageName!=null?" "+PlayingTask.mFilmStageName:"");
                SnackbarUtil.showLongSnackBar(getView(), strText, 3);
            }
            else{
                if (mDownloadedHistoryAdapter.getUnplayedCount() > 0){
                    showDeleteConfirmDialog(arAutoId);
                }
                else {
                    postDeleteEvent(arAutoId);
                }
            }
        } else {
            ToastUtils.show(R.string.playhistory_no_selected);
        }

    }

    /**
     * Confirming closes the dialog and then posts the delete. Cancelling only closes it.
     */
    public void showDeleteConfirmDialog(ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList){
        CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        // The list is held in a local variable so the confirm listener can capture it.
        ArrayList<DownloadDatasBase.TaskRequestDelete> mPostList=arDeleteList;
        String strAlertMsg = getResources().getString(R.string.DOWNLOAD_HISTORY_DELETE_CONFIRM);
        customDialogFragment.setContent(strAlertMsg);
        customDialogFragment.setConfirmText(getString(R.string.confirm));
        customDialogFragment.setConfirmBtColor(getResources().getColor(R.color.color_statusbar));
        customDialogFragment.setCancelText(getString(R.string.cancel));
        customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
                postDeleteEvent(mPostList);
            }
        });
        customDialogFragment.show(getChildFragmentManager(), "app_downloa_cancel_by_backpress");
    }

    /**
     * Sends the selected tasks out for deletion, then removes the same rows from the adapter
     * without waiting for a reply.
     */
    public void postDeleteEvent(ArrayList<DownloadDatasBase.TaskRequestDelete> arDeleteList){
        DownloadTaskEvent event=new DownloadTaskEvent(AppMessage.MSG_DOWNLOAD_DELDOWNLOADED_TASKS, arDeleteList);
        EventBus.getDefault().post(event);
        onDeleteSelectedUI();
    }
    /**
     * When at least one row was removed, this posts REQ_HIDESELECT. The fragment receives that
     * message itself and leaves selection mode through onHideSelect.
     */
    public void onDeleteSelectedUI(){
        int nDeleteCount=mDownloadedHistoryAdapter.deleteAllSelected();
        if (nDeleteCount>0){
            postEvent(AppMessage.MSG_DOWNLOAD_REQ_HIDESELECT, 0);
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after a single row is toggled. Once every row is selected, SelectAll(true) records
     * that state, and the label offers the opposite action.
     */
    public void onSelectedChange() {
        boolean bSelectAll=mDownloadedHistoryAdapter.isAllSelected();
        if (bSelectAll){
            SelectAll(bSelectAll);
        }
        mTxtselectall.setText((bSelectAll)? R.string.downloadhistory_notselectedall:R.string.downloadhistory_selectedall);
    }

    /**
     * This fragment subscribes to DownloadFilmSeriesEvent, so every message posted here is also
     * delivered back to its own onEventMainThread.
     */
    public void postEvent(int nMsgType, Object oData){
        DownloadFilmSeriesEvent event=new DownloadFilmSeriesEvent(nMsgType, oData);
        EventBus.getDefault().post(event);
    }

    /**
     * Because the subscription is sticky, the last DownloadFilmSeriesEvent posted before
     * registration is delivered at registration; this lets group data sent before the view existed
     * still fill the list. Each branch casts mMsgData to the type that message carries.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadFilmSeriesEvent event) {
        int nMsgType = event.mMsgType;
        switch (nMsgType) {
            case AppMessage.MSG_DOWNLOAD_FILM_SERIES_UPDATED:
                DownloadDatasBase.TaskShowUIInfo input = (DownloadDatasBase.TaskShowUIInfo) event.mMsgData;
                //检查ui
                if (input != null && input.mFilmId.equals(mInputGroup.mFilmId)) {
                    initData(getInputGroup());
                }
                break;
            case AppMessage.MSG_DOWNLOAD_FILM_SERIES_GROUPDATA:
                DownloadDatasBase.TaskShowUIGroup inputGroup = (DownloadDatasBase.TaskShowUIGroup) event.mMsgData;
                if (inputGroup != null) {
                    setInputGroup(inputGroup);
                    initData(inputGroup);
                }
                break;
            case AppMessage.MSG_DOWNLOAD_SHOWSELECT:
                boolean bShow = (Boolean) event.mMsgData;
                setImageShowSelectState(bShow);
                break;
            case AppMessage.MSG_DOWNLOAD_REQ_HIDESELECT: {
                int nPos = (Integer) event.mMsgData;
                onHideSelect(nPos);
            }
            break;
            case AppMessage.MSG_DOWNLOAD_REQ_PLAYDOWNLOADED: {
                int nIndex = (Integer) event.mMsgData;
                onReqPlayDownload(nIndex);
            }
            break;
            case AppMessage.MSG_DOWNLOAD_REQ_OPENFOLDER: {
                String strPath = (String) event.mMsgData;
                openDirectory(strPath);
            }
            break;
            case AppMessage.MSG_DOWNLOAD_REQ_COPYPATH: {
                String strPath = (String) event.mMsgData;
                copyString2Clip(strPath);
            }
            break;
            case AppMessage.MSG_DOWNLOAD_REQ_CLINKDEVICES: {
                int nPos = (Integer) event.mMsgData;
                // Looks up the row at the given position in the provider and passes it to
                // onShowClinkDevices.
                DownloadDatasBase.TaskShowUIInfoBase info = mDownloadedHistoryProvider.getRowData(nPos);
                onShowClinkDevices(info);
            }
            break;
        }
    }

    /**
     * Only TaskShowUIInfo rows can be played. The row is marked as played before the URL is
     * chosen. The URL comes from generatePlay when the sub-group id is positive, and from the
     * local URL otherwise. The group flag is 1 for task mode 2 and 0 for any other mode.
     */
    protected void onReqPlayDownload(int nIndex){
        DownloadDatasBase.TaskShowUIInfoBase itemBase=mDownloadedHistoryProvider.getRowData(nIndex);
        if (itemBase!=null && itemBase instanceof DownloadDatasBase.TaskShowUIInfo){
            DownloadDatasBase.TaskShowUIInfo item=(DownloadDatasBase.TaskShowUIInfo)itemBase;
            item.mIsPlayed=true;
            long nFilmAutoId=item.mFilmAutoId, nStageId=item.mStageId;
            String strUrl;
            if (item.mSubGroupId>0)
                strUrl= DownloadGroupTask.generatePlay(item.mSource, item.mLocalUrl, item.mInitUrl);
            else strUrl=item.mLocalUrl;
            int nGroupFlag=(item.mTaskMode==2)?1:0;

            //是否直播?
            boolean bIsLive = false;

            PlayVideoEvent playEvent=new PlayVideoEvent(bIsLive, strUrl, nFilmAutoId, null, nStageId, null);
            playEvent.setGroupFlag(nGroupFlag);

            // The play event is posted sticky before the activity starts, so the player can still
            // pick it up after it registers.
            EventBus.getDefault().postSticky(playEvent);

            Intent demandIntent= new Intent(getContext(), UtilBase.getPlayActivityClass());
            startActivity(demandIntent);

            // Redraws the list so the row now shows its played state.
            notifyChanged();

        }
    }

    public void notifyChanged() {
        if (mDownloadedHistoryAdapter!=null) {
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
    }

    protected void onHideSelect(int nPos){
        setShowSelected(false);
        setImageShowSelectState(false);
    }

    /**
     * Looks up the film's database record on a new thread and posts the result as a DOWNLOADMORE
     * message. Any exception is printed and nothing is posted; this includes the dereference of
     * mInputGroup when no group has arrived yet.
     */
    protected void onShowDownload(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strFilmId = mInputGroup.mFilmId;
                    // Names the columns requested from the film database, each flagged true.
                    Map<String, Boolean> columnDisplayState = new HashMap<>();
                    columnDisplayState.put("detail", true);
                    columnDisplayState.put("source", true);
                    columnDisplayState.put("url", true);
                    columnDisplayState.put("source_flag", true);
                    columnDisplayState.put("stage_count", true);
                    columnDisplayState.put("film_id", true);

                    FilmDBUtil.FilmInfo filmInfo = FilmDBUtil.getVideoInfo(getContext(), strFilmId, columnDisplayState, null);
                    postEvent(AppMessage.MSG_DOWNLOAD_FILM_SERIES_DOWNLOADMORE, filmInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}

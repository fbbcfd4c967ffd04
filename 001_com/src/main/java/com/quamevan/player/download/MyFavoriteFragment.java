/*
 * Shows the user's saved favorites as a list, lets them play one, and lets them pick several to
 * delete. The fragment never loads rows itself: it posts a load request on EventBus, and its
 * handler adds each row carried by an item event to the provider it shares with the adapter. On a
 * done event the adapter sorts and redraws, and either the empty layout or the content layout is
 * shown. A selection mode, entered from the header button or by a long press, shows the action bar
 * with select-all and delete. Delete posts requests for the chosen rows, and those rows leave the
 * list only when the delete-done event comes back.
 */
package com.quamevan.player.download;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFavoriteFragment extends BaseFragment {


    private TextView mTxtdelete;
    private TextView mTxtselectall;
    private RelativeLayout mLayoutAction;
    private ImageButton mImgBack;
    private TextView mImgShowSelect;
    private RelativeLayout mLayoutContent;
    private RelativeLayout mLayoutEmpty;
    private ListView mlstFavorite;


    private MyFavoriteAdapter mMyFavoriteAdapter;
    /**
     * Holds the rows the adapter shows. The adapter is built over this same instance, so rows
     * added or cleared here reach the screen once notifyDataSetChanged is called.
     */
    private MyFavoriteDatasProvider mMyFavoriteProvider = new MyFavoriteDatasProvider();
    /**
     * Holds the last value passed to SelectAll and is read back through IsSelectedAll. The
     * select-all label is driven by the adapter's isAllSelected instead.
     */
    public boolean mSelectedAll = false;
    private View mView = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_my_favorite, container, false);
        // initView must run first because the later calls and all click handlers use the views it
        // finds. Registration and the load request come after the adapter exists, because the
        // event handlers use mMyFavoriteAdapter.
        initView();

        steupFavoriteListView();
        initEventBus();
        // The screen starts on the empty layout and switches to content only when a done event
        // finds at least one row.
        showEmpty(true);
        RequestRestoreData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are cleared before asking again, so a reload on return to this screen does not
        // add the same favorites a second time.
        mMyFavoriteProvider.clearAll();
        mMyFavoriteAdapter.notifyDataSetChanged();
        RequestRestoreData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register call in onCreateView. EventBus refuses to register the same
        // subscriber twice, and without this call it would keep delivering to a fragment whose
        // views are gone.
        unregisterEventBus();
    }

    private void initView() {
        mLayoutAction = (RelativeLayout) mView.findViewById(R.id.layout_action);
        mImgBack = (ImageButton) mView.findViewById(R.id.img_back);
        mImgShowSelect = (TextView) mView.findViewById(R.id.img_showselect);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mImgShowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean bSelect = isShowSelect();
                // Entering selection mode with no rows is refused with a toast, while leaving it
                // is always allowed.
                if ((mMyFavoriteProvider.getCount() <= 0) && (bSelect == false)) {
                    ToastUtils.show(new int[]{R.string.myfavorite_showselected_failed});
                    return;
                }
                SetShowSelect(!bSelect);
                // The label names the next action: after selection is turned on it offers cancel,
                // and after it is turned off it offers select.
                setImageShowSelectState(bSelect == true ? false : true);
            }
        });

        mTxtselectall = (TextView) mView.findViewById(R.id.txt_selectedall);
        mTxtselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read before toggling. If every row was selected, all are cleared
                // and the label offers select-all again; otherwise all are selected and the label
                // offers to clear.
                boolean bSelected = mMyFavoriteAdapter.isAllSelected();
                SelectAll(!bSelected);
                mTxtselectall.setText(bSelected == false ? R.string.downloadhistory_notselectedall : R.string.downloadhistory_selectedall);
            }
        });

        mTxtdelete = (TextView) mView.findViewById(R.id.txt_delete);
        mTxtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteAllSelected();
            }
        });

        mLayoutContent = (RelativeLayout) mView.findViewById(R.id.layout_content);
        mLayoutEmpty = (RelativeLayout) mView.findViewById(R.id.layout_empty);

    }

    private void RequestRestoreData() {
        // This call adds nothing itself. The list is filled only by the LOADITEM and LOADDONE
        // cases of onEventMainThread.
        DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_FAVORITE_REQ_LOADROMDB, null);
        EventBus.getDefault().post(event);
    }

    /**
     * Runs after a row's selection changes. When every row is now selected, it reapplies
     * SelectAll(true), which rebuilds the index list and redraws. The label then offers to clear
     * all; otherwise it offers select-all.
     */
    public void onSelectedChange() {
        boolean bSelectAll = mMyFavoriteAdapter.isAllSelected();

        if (bSelectAll) {
            SelectAll(bSelectAll);
        }
        mTxtselectall.setText(bSelectAll == true ? R.string.downloadhistory_notselectedall : R.string.downloadhistory_selectedall);

    }

    public void initEventBus() {
        EventBus.getDefault().register(this);
    }

    protected void steupFavoriteListView() {
        this.mlstFavorite = (ListView) mView.findViewById(R.id.lst_myfavorite);

        this.mMyFavoriteAdapter = new MyFavoriteAdapter(this.mlstFavorite.getContext(), this.mMyFavoriteProvider);
        this.mlstFavorite.setAdapter(this.mMyFavoriteAdapter);

        this.mlstFavorite.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case 2: //Fling
                        break;
                    case 1: //Touch Scroll
                        break;
                    case 0: //Idle
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        this.mlstFavorite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int nPosition, long nId) {
                // Returns false, so the long press is reported as not consumed. It acts only
                // outside selection mode: it turns the mode on and posts MSG_FAVORITE_SHOWSELECT
                // with true, which this fragment receives itself to switch the header label to
                // cancel.
                boolean bConsume = false;
                // 长按进入层编辑
                if(!mMyFavoriteAdapter.isShowSelected()) {
                    SetShowSelect(true);
                    DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_FAVORITE_SHOWSELECT, true);
                    EventBus.getDefault().post(event);
                }

                return bConsume;
            }
        });

        this.mlstFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int nPosition, long nId) {
                // 如果是处于选择状态
                if(mMyFavoriteAdapter.isShowSelected()) {
                    // 选择效果
                    if (mMyFavoriteAdapter.isSelectedIndex(nPosition)) {
                        // In selection mode a tap toggles the row's position in the selection,
                        // then redraws and lets onSelectedChange update the select-all label.
                        mMyFavoriteAdapter.removeSelectedIndex(nPosition);
                    } else {
                        mMyFavoriteAdapter.addSelectedIndex(nPosition);
                    }

                    mMyFavoriteAdapter.notifyDataSetChanged();
                    onSelectedChange();
                }
                else {
                    MyFavoriteDB item = mMyFavoriteProvider.getRowData(nPosition);
                    if(item != null) {
                        long nFilmAutoId = item.mFavoriteBase.mFilmAutoId;
                        String mFilmId = item.mFavoriteBase.mFilmId;
                        Long nStageId = (item.mFavoriteBase.mPlayStageId != null) ? item.mFavoriteBase.mPlayStageId : null;
                        String strUrl = null;
                        int nGroupFlag = item.mFavoriteBase.mFilmGroupFlag;
                        // Outside selection mode the row opens playback. The event carries no URL,
                        // only the film auto id, the stage id (which may be null) and the group
                        // flag, and it is handed to the play activity as a sticky event.
                        PlayVideoEvent playEvent = new PlayVideoEvent(false, strUrl, nFilmAutoId, null, nStageId, null);
                        playEvent.setGroupFlag(nGroupFlag);
                        UtilBase.startActivityWithStickyEvent(getContext(), playEvent, UtilBase.getPlayActivityClass(), null, true);
                    }
                    else {
                        // A position with no row data shows a toast instead of opening the player.
                        Toast.makeText(UtilBase.getAppContext(), R.string.playitem_data_error, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }



    /**
     * Matches case-insensitively against a fixed list of extension names given without the dot, so
     * "MP4" returns true and ".mp4" returns false. A null argument throws.
     */
    public boolean IsVedio(String strExtName) {
        boolean bRet = false;
        String[] arExtNames = {"mp4", "rmvb", "mkv", "avi", "mov", "mpeg", "mpg", "wmv", "asf", "qt", "rm", "dat", "ra"};
        for (int i = 0; i < arExtNames.length; i++) {
            if (strExtName.compareToIgnoreCase(arExtNames[i]) == 0) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }



    /**
     * The two layouts are exclusive, so exactly one of them is visible after each call.
     */
    protected void showEmpty(boolean bEmpty) {
        if(bEmpty) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        }
        else {
            mLayoutEmpty.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Runs on the main thread whatever thread posted, so the provider, adapter and views are
     * touched only from the UI thread. Message types not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case AppMessage.MSG_FAVORITE_LOADITEM: {
                // Rows are only added here, and nothing is redrawn until LOADDONE, which sorts and
                // notifies once for the whole batch.
                MyFavoriteDB his = (MyFavoriteDB)event.mMsgData;
                mMyFavoriteProvider.addData(his);
            }
            break;
            case AppMessage.MSG_FAVORITE_LOADDONE: {
                mMyFavoriteAdapter.sortDatas();
                mMyFavoriteAdapter.notifyDataSetChanged();
                if(mMyFavoriteProvider.getCount() > 0)
                    showEmpty(false);
                else
                    showEmpty(true);
            }
            break;
            case AppMessage.MSG_FAVORITE_SHOWSELECT: {
                // The payload must be a non-null Boolean, since unboxing null throws.
                boolean bShow = (Boolean)event.mMsgData;

                setImageShowSelectState(bShow);
            }
            break;
            case AppMessage.MSG_FAVORITE_SELECTCHANGED: {
                onSelectedChange();
            }
            break;
            case AppMessage.MSG_FAVORITE_DELETE_DONE: {
                // The delete has finished elsewhere, so the selected rows are now dropped from the
                // local list and the empty layout is checked again.
                onDeleteSelectedUI();
                if(mMyFavoriteProvider.getCount() > 0)
                    showEmpty(false);
                else
                    showEmpty(true);
            }
            break;
        }
    }


    public boolean isShowSelect() {
        boolean bSelected = mMyFavoriteAdapter.isShowSelected();
        return bSelected;
    }


    public void SetShowSelect(boolean bShow) {
        mMyFavoriteAdapter.setShowSelected(bShow);
        // Leaving selection mode also drops the selected positions, so they do not show up checked
        // the next time the mode is entered.
        if (bShow == false) {
            mMyFavoriteAdapter.clearSelectedIndex();
        }
        mMyFavoriteAdapter.notifyDataSetChanged();
        mLayoutAction.setVisibility(bShow == true ? View.VISIBLE : View.GONE);
        if(bShow) {
            // With the action bar visible, the list is anchored above it so the bottom rows are
            // not covered. Passing 0 as the anchor removes that rule.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlstFavorite.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.layout_action);
            mlstFavorite.setLayoutParams(params);
        }
        else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlstFavorite.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, 0);
            mlstFavorite.setLayoutParams(params);
        }
    }


    public void SelectAll(boolean bSelected) {
        mSelectedAll = bSelected;
        if (bSelected) {
            mMyFavoriteAdapter.selectAllSelectedIndex();
        } else {
            mMyFavoriteAdapter.clearSelectedIndex();
        }
        mMyFavoriteAdapter.notifyDataSetChanged();
    }

    public boolean IsSelectedAll() {
        return mSelectedAll;
    }

    public void setImageShowSelectState(boolean bShow) {
        if(bShow == false)
            mImgShowSelect.setText(R.string.downloadhistory_select);
        else
            mImgShowSelect.setText(R.string.downloadhistory_cancelselect);

        mImgShowSelect.invalidate();
    }



    public void DeleteAllSelected() {
        // Nothing is removed here. The requests are posted as MSG_FAVORITE_DELETE, and the rows
        // leave the list in onDeleteSelectedUI when MSG_FAVORITE_DELETE_DONE arrives. With no
        // selection the user only gets a toast.
        ArrayList<DownloadDatasBase.TaskRequestDelete> arAutoId = mMyFavoriteAdapter.getSelectedAutoIdList();
        if(arAutoId.size() > 0) {

            DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_FAVORITE_DELETE, arAutoId);
            EventBus.getDefault().post(event);
        }
        else
            ToastUtils.show(new int[]{R.string.playhistory_no_selected});
    }

    public void onDeleteSelectedUI() {
        // Selection mode is left only when at least one row was removed; with zero, the mode and
        // its label stay as they were.
        int nCount = mMyFavoriteAdapter.deleteAllSelected();
        if(nCount > 0)
        {
            SetShowSelect(false);
            setImageShowSelectState(false);
            mMyFavoriteAdapter.notifyDataSetChanged();
        }
    }

}

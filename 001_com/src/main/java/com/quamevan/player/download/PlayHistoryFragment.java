/*
 * Shows the play history list and handles its select mode. Each time the screen resumes, onResume
 * empties the shared PlayHistoryDatasProvider and posts 1101. The answer arrives on the main
 * thread through onEventMainThread: rows are added unsorted and sorted once when the load ends.
 * The adapter keeps the selection by list position and holds the select-mode flag, and
 * setShowSelect keeps that flag, the action bar, the list's layout rule and the title text in
 * step. The bus subscription opened in onCreateView is closed in onDestroyView, so events reach
 * the fragment only while it has a view.
 */
package com.quamevan.player.download;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.PlayHistoryDB;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The play history screen: the films played, last played first, one row per film at the stage
 * played last. Rows come from the download engine in answer to 1101 (1102 per row, 1103 at the
 * end); a tap plays the film again, the select mode deletes rows (1108, answered with 1109).
 */
public class PlayHistoryFragment extends BaseFragment {
    private View mView;
    private RelativeLayout mLayoutAction;
    private RelativeLayout mLayoutContent;
    private RelativeLayout mLayoutEmpty;
    private TextView mImgShowSelect;
    private TextView mTxtselectall;
    private ListView mlstHistory;

    /**
     * The adapter reads its rows from mHistoryProvider, so a change made to the provider shows
     * only after notifyDataSetChanged.
     */
    private PlayHistoryAdapter mHistoryAdapter;
    /**
     * The provider is created with the fragment, not with its view, which is why onResume empties
     * it before each load.
     */
    private PlayHistoryDatasProvider mHistoryProvider = new PlayHistoryDatasProvider();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_play_history, container, false);
        initView();
        setupHistoryListView();
        registerEventBus();
        // The empty layout shows until 1103 reports the count; rows added before then stay hidden
        // in layout_content.
        showEmpty(true);
        return mView;
    }

    /**
     * The list is rebuilt from the engine's answer each time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Emptying the provider first keeps the rows of the last load from doubling up with the
        // 1102 rows of the new answer. The adapter is told at once, so the list never holds a
        // count that no longer matches the provider.
        mHistoryProvider.clearAll();
        mHistoryAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_PLAYHISTORY_REQ_LOADROMDB, null));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with registerEventBus in onCreateView, so a view that is created again
        // subscribes once more, not twice.
        unregisterEventBus();
    }

    private void initView() {
        mLayoutAction = (RelativeLayout) mView.findViewById(R.id.layout_action);
        mLayoutContent = (RelativeLayout) mView.findViewById(R.id.layout_content);
        mLayoutEmpty = (RelativeLayout) mView.findViewById(R.id.layout_empty);
        mImgShowSelect = (TextView) mView.findViewById(R.id.img_showselect);
        mTxtselectall = (TextView) mView.findViewById(R.id.txt_selectedall);

        ((ImageButton) mView.findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mImgShowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean bSelect = mHistoryAdapter.isShowSelected();
                // An empty list can't enter the select mode; leaving it is always allowed.
                if (mHistoryProvider.getCount() <= 0 && !bSelect) {
                    ToastUtils.show(R.string.download_showselected_failed);
                    return;
                }
                setShowSelect(!bSelect);
            }
        });

        mTxtselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current state sets the direction. When every row is selected, all are
                // cleared; otherwise all are selected. The label then names the next action; for
                // example, with 3 rows and 2 selected, all 3 become selected and the label
                // switches to "not selected all".
                boolean bSelected = mHistoryAdapter.isAllSelected();
                if (bSelected) {
                    mHistoryAdapter.clearSelectedIndex();
                } else {
                    mHistoryAdapter.selectAllSelectedIndex();
                }
                mHistoryAdapter.notifyDataSetChanged();
                mTxtselectall.setText(bSelected ? R.string.downloadhistory_selectedall : R.string.downloadhistory_notselectedall);
            }
        });

        mView.findViewById(R.id.txt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected rows go out as TaskRequestDelete items; nothing leaves the list
                // until 1109 comes back.
                ArrayList<DownloadDatasBase.TaskRequestDelete> arDelete = mHistoryAdapter.getSelectedAutoIdList();
                if (arDelete.size() > 0) {
                    EventBus.getDefault().post(new DownloadTaskEvent(AppMessage.MSG_PLAYHISTORY_DELETE, arDelete));
                } else {
                    ToastUtils.show(R.string.playhistory_no_selected);
                }
            }
        });
    }

    private void setupHistoryListView() {
        mlstHistory = (ListView) mView.findViewById(R.id.lst_playhistory);
        mHistoryAdapter = new PlayHistoryAdapter(mlstHistory.getContext(), mHistoryProvider);
        mlstHistory.setAdapter(mHistoryAdapter);

        mlstHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int nPosition, long nId) {
                // Only a long press outside the select mode changes the mode; in the select mode
                // it does nothing here.
                if (!mHistoryAdapter.isShowSelected()) {
                    setShowSelect(true);
                }
                return false;
            }
        });

        mlstHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int nPosition, long nId) {
                // In the select mode a tap toggles the row at that list position and updates the
                // select-all label; outside it, a tap plays the row.
                if (mHistoryAdapter.isShowSelected()) {
                    if (mHistoryAdapter.isSelectedIndex(nPosition)) {
                        mHistoryAdapter.removeSelectedIndex(nPosition);
                    } else {
                        mHistoryAdapter.addSelectedIndex(nPosition);
                    }
                    mHistoryAdapter.notifyDataSetChanged();
                    onSelectedChange();
                } else {
                    PlayHistoryDB item = mHistoryProvider.getRowData(nPosition);
                    // A position with no row data shows an error toast instead of starting the
                    // player.
                    if (item != null) {
                        play(item);
                    } else {
                        ToastUtils.show(R.string.playitem_data_error);
                    }
                }
            }
        });
    }

    /**
     * Plays the film at the stage played last; the player picks the position up from the history.
     */
    protected void play(PlayHistoryDB item) {
        // A stage id of 0 or less means no stage was recorded, and it is passed as null; for
        // example, 0 gives null and 12 gives 12.
        Long nStageId = item.mHistoryBase.mFilm_stage_id > 0 ? item.mHistoryBase.mFilm_stage_id : null;
        PlayVideoEvent playEvent = new PlayVideoEvent(false, null, item.mHistoryBase.mFilmAutoId, null, nStageId, null);
        playEvent.setGroupFlag(item.mHistoryBase.mGroupFlag);
        UtilBase.startActivityWithStickyEvent(getContext(), playEvent, UtilBase.getPlayActivityClass(), null, true);
    }

    public void onSelectedChange() {
        // The label names the next action: "not selected all" when every row is ticked, "selected
        // all" otherwise.
        mTxtselectall.setText(mHistoryAdapter.isAllSelected() ? R.string.downloadhistory_notselectedall : R.string.downloadhistory_selectedall);
    }

    /**
     * Leaving the select mode drops the selection; the list is kept above the action bar while it
     * shows.
     */
    public void setShowSelect(boolean bShow) {
        mHistoryAdapter.setShowSelected(bShow);
        if (!bShow) {
            // Clearing when the mode is left keeps the next select mode from starting with old
            // positions ticked.
            mHistoryAdapter.clearSelectedIndex();
        }
        mHistoryAdapter.notifyDataSetChanged();
        mLayoutAction.setVisibility(bShow ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlstHistory.getLayoutParams();
        if (bShow) {
            // The ABOVE rule keeps the last rows from being hidden behind the action bar; adding
            // the rule again with anchor 0 takes it off once the bar is gone.
            params.addRule(RelativeLayout.ABOVE, R.id.layout_action);
        } else {
            params.addRule(RelativeLayout.ABOVE, 0);
        }
        mlstHistory.setLayoutParams(params);
        mImgShowSelect.setText(bShow ? R.string.downloadhistory_cancelselect : R.string.downloadhistory_select);
    }

    protected void showEmpty(boolean bEmpty) {
        mLayoutEmpty.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
        mLayoutContent.setVisibility(bEmpty ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case AppMessage.MSG_PLAYHISTORY_LOADITEM:
                // Rows are appended in the order they arrive; their order is set only at 1103 by
                // sortDatas.
                mHistoryProvider.addData((PlayHistoryDB) event.mMsgData);
                break;
            case AppMessage.MSG_PLAYHISTORY_LOADDONE:
                mHistoryAdapter.sortDatas();
                mHistoryAdapter.notifyDataSetChanged();
                showEmpty(mHistoryProvider.getCount() <= 0);
                break;
            // A selection change reported over the bus updates the label, as a tap does.
            case AppMessage.MSG_PLAYHISTORY_SELECTCHANGED:
                onSelectedChange();
                break;
            // The engine has deleted the selected films: their rows go and the select mode ends.
            case AppMessage.MSG_PLAYHISTORY_DELETE_DONE:
                // deleteAllSelected returns how many rows it removed. The select mode ends only
                // when that number is above 0, but the empty check runs in either case.
                if (mHistoryAdapter.deleteAllSelected() > 0) {
                    setShowSelect(false);
                }
                showEmpty(mHistoryProvider.getCount() <= 0);
                break;
            default:
                break;
        }
    }
}

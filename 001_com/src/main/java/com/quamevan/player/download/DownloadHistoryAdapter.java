/*
 * Adapts download rows from a DownloadDatasProvider for a list in one of two modes, fixed at
 * construction by mIsDownloading. Downloading mode uses a single row layout. Downloaded mode mixes
 * single-item rows and group rows, and reuses a recycled view only when its holder kind matches
 * the row. Selection is kept as row positions in mSelectedIndexList, and most methods that touch
 * it lock on context. getSelectedAutoIdList turns the selection into delete requests, which
 * callers can hand to the deletion helpers.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadDatasProvider;

import java.util.ArrayList;

public class DownloadHistoryAdapter extends DownloadHistoryBaseAdapter {

    private Handler mMsgReceiver = null;
    /**
     * Chooses between the downloading and downloaded row layouts and delete rules, and never
     * changes after construction.
     */
    private boolean mIsDownloading = true;

    private FragmentManager mFragmentMgr = null;

    public DownloadHistoryAdapter(
            Context context,
            DownloadDatasProvider datas,
            Handler msgHandler,
            boolean bIsDownloading,
            FragmentManager fm
    ) {
        this.context = context;
        mDatas = datas;
        mMsgReceiver = msgHandler;
        mIsDownloading = bIsDownloading;
        mFragmentMgr = fm;
    }

    /**
     * Locks on context, the same lock the other selection methods use.
     */
    public int getSelectedCount() {
        synchronized (context) {
            return mSelectedIndexList.size();
        }
    }

    public boolean isAllSelected() {
        // For example, 5 rows with 5 selected gives true, and an empty list with nothing selected
        // also gives true.
        return getCount() == getSelectedCount();
    }

    public boolean isAllCancel() {
        return getSelectedCount() == 0;
    }

    public void clearSelectedIndex() {
        synchronized (context) {
            mSelectedIndexList.clear();
        }
    }

    /**
     * Selects positions 0 to count-1 of the provider, replacing any earlier selection.
     */
    public void selectAllSelectedIndex() {
        synchronized (context) {
            mSelectedIndexList.clear();

            for (int i = 0; i < mDatas.getCount(); i++) {
                mSelectedIndexList.add(i);
            }
        }
    }

    /**
     * The count is taken before clearing, so the caller gets the number of positions passed to
     * deleteData.
     */
    public int deleteAllSelected() {
        int nCount = mSelectedIndexList.size();
        mDatas.deleteData(mSelectedIndexList);
        mSelectedIndexList.clear();
        return nCount;
    }

    /**
     * Redraws only when the provider reports that a waiting state actually changed.
     */
    public void updateWaittingState(ArrayList<Long> arTask) {
        boolean bRet = mDatas.updateWaittingState(arTask);
        if (bRet) {
            notifyDataSetChanged();
        }
    }

    /**
     * In downloading mode only TaskShowUIInfo rows yield requests. In downloaded mode a group
     * expands to one request per non-null item, and a single row yields one. For example, a group
     * of 3 plus one single row gives 4 requests, and rows of any other type are skipped.
     */
    public ArrayList<DownloadDatasBase.TaskRequestDelete> getSelectedAutoIdList() {
        synchronized (context) {
            ArrayList<DownloadDatasBase.TaskRequestDelete> arDelList = new ArrayList<>();

            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                int nSelectIndex = mSelectedIndexList.get(i);
                DownloadDatasBase.TaskShowUIInfoBase task = mDatas.getRowData(nSelectIndex);

                if (mIsDownloading) {
                    if (task instanceof DownloadDatasBase.TaskShowUIInfo) {
                        DownloadDatasBase.TaskRequestDelete request = new DownloadDatasBase.TaskRequestDelete((DownloadDatasBase.TaskShowUIInfo) task);
                        arDelList.add(request);
                    }
                }
                else {
                    if (task instanceof DownloadDatasBase.TaskShowUIGroup) {

                        DownloadDatasBase.TaskShowUIGroup taskGroup = (DownloadDatasBase.TaskShowUIGroup) task;

                        for (int j = 0; j < taskGroup.getCount(); j++) {

                            DownloadDatasBase.TaskShowUIGroupItem item = taskGroup.getItem(j);
                            if(item != null) {
                                DownloadDatasBase.TaskRequestDelete request = new DownloadDatasBase.TaskRequestDelete(item);
                                arDelList.add(request);
                            }

                        }
                    }
                    else {
                        if (task instanceof DownloadDatasBase.TaskShowUIInfo) {
                            DownloadDatasBase.TaskRequestDelete request = new DownloadDatasBase.TaskRequestDelete((DownloadDatasBase.TaskShowUIInfo) task);
                            arDelList.add(request);
                        }
                    }
                }
            }

            return arDelList;
        }
    }

    @Override
    public int getCount() {
        return mDatas.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.getRowData(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a row when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (mIsDownloading) {
            // A null convertView inflates a new row, while a recycled one has its tagged holder
            // re-bound to the new position.
            if (convertView == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_downloading, null);
                ViewDownloadingHolder holder = new ViewDownloadingHolder(view, position, mDatas.getRowData(position));
                view.setTag(holder);
                convertView = view;
            } else {
                ViewDownloadingHolder holder = (ViewDownloadingHolder) convertView.getTag();
                holder.init(convertView, position, mDatas.getRowData(position));
            }
        }
        else {

            boolean bIsGroup = false;

            DownloadDatasBase.TaskShowUIInfoBase baseInfo = mDatas.getRowData(position);

            if (baseInfo instanceof DownloadDatasBase.TaskShowUIGroup) {
                bIsGroup = true;
            }

            // A view without a tag is treated like no view at all.
            if (convertView == null || convertView.getTag() == null) {
                convertView = newHolder(bIsGroup, position, baseInfo);

            } else {
                ViewdownloadHolder holder = (ViewdownloadHolder) convertView.getTag();

                LogUtil.d(
                        "DownloadHistoryAdapter->getView: getTag() , class = ",
                        holder.getClass(),
                        ", pos=",
                        position,
                        ", getRowData = ",
                        baseInfo
                );
                // A recycled view is re-bound only when its holder kind fits the row. For example,
                // a single-item view handed a group row gets a newly inflated group view instead.
                if (holder instanceof ViewDownloadedHolder && baseInfo instanceof DownloadDatasBase.TaskShowUIInfo) {
                    holder.init(convertView, position, baseInfo);
                } else if (holder instanceof ViewDownloadedGroupHolder && baseInfo instanceof DownloadDatasBase.TaskShowUIGroup) {
                    holder.init(convertView, position, baseInfo);
                } else {
                    convertView = newHolder(bIsGroup, position, baseInfo);
                }

            }
        }

        return convertView;
    }

    /**
     * The loop stops at the first unplayed selected row, so the result is either 0 or 1.
     */
    public int getUnplayedCount() {
        synchronized (context) {
            int nCount = 0;
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                int nIndex = mSelectedIndexList.get(i);
                if (isUnplayed(mDatas.getRowData(nIndex))) {
                    nCount++;
                    break;
                }
            }
            return nCount;
        }
    }

    /**
     * Inflates the single or group layout and tags it with the matching holder, which getView
     * checks when the view comes back for reuse.
     */
    public View newHolder(
            boolean bIsGroup,
            int position,
            DownloadDatasBase.TaskShowUIInfoBase baseInfo
    ) {
        View convertView;

        if (!bIsGroup) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_downloaded, null);
            ViewDownloadedHolder holder = new ViewDownloadedHolder(convertView, position, baseInfo);
            convertView.setTag(holder);
            LogUtil.d(
                    "DownloadHistoryAdapter->newView : new holder class = ",
                    holder.getClass(),
                    ", pos=",
                    position,
                    ", getRowData = ",
                    baseInfo
            );

        } else {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_downloaded_group, null);
            ViewDownloadedGroupHolder holder = new ViewDownloadedGroupHolder(convertView, position, baseInfo);
            convertView.setTag(holder);

            LogUtil.d(
                    "DownloadHistoryAdapter->newView: new holder , class = ",
                    holder.getClass(),
                    ", pos=",
                    position,
                    ", getRowData = ",
                    baseInfo
            );

        }
        return convertView;
    }

    /**
     * A TaskShowUIInfo is unplayed when mIsPlayed is false. Any other row is cast to
     * TaskShowUIGroup and counts as unplayed when any of its items are unplayed.
     */
    public boolean isUnplayed(DownloadDatasBase.TaskShowUIInfoBase base) {
        boolean bRet = false;

        if (base instanceof DownloadDatasBase.TaskShowUIInfo) {
            DownloadDatasBase.TaskShowUIInfo info = (DownloadDatasBase.TaskShowUIInfo) base;
            if (!info.mIsPlayed) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        else {
            DownloadDatasBase.TaskShowUIGroup Group = (DownloadDatasBase.TaskShowUIGroup) base;
            int nCount = Group.getUnplayCount();
            if (nCount > 0) {
                bRet = true;
            }
        }

        return bRet;

    }

    /**
     * Re-binds a single row in place when it is on screen, and leaves off-screen rows for getView.
     */
    public void updataView(int posi, ListView listView) {

        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();

        if (posi >= visibleFirstPosi && posi <= visibleLastPosi) {

            // The child index is relative to the first visible row. For example, with first
            // visible 10 and posi 12, the child is 2.
            View view = listView.getChildAt(posi - visibleFirstPosi);

            ViewdownloadHolder holder = (ViewdownloadHolder) view.getTag();

            holder.init(view, posi, mDatas.getRowData(posi));

            holder.invalidate();
            view.invalidate();
        }
    }
}

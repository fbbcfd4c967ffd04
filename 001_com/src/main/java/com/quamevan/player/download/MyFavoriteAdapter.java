/*
 * Backs a list of favourites from a MyFavoriteDatasProvider and tracks which rows are selected for
 * bulk deletion. Selection is a list of row positions guarded by synchronizing on the Context
 * passed in. Each row's checkbox click adds or removes its position and posts
 * MSG_FAVORITE_SELECTCHANGED on the default EventBus. getView reuses rows through
 * ViewMyFavoriteHolder, which rebinds the checkbox, texts, image and a per-day date header to the
 * current position. getSelectedAutoIdList turns selected positions into delete requests;
 * deleteAllSelected hands them to the provider and then clears the selection.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MyFavoriteAdapter extends BaseAdapter
{
    private Context context;

    private MyFavoriteDatasProvider mDatas;
    private boolean mShowSelected = false;
    /**
     * Holds positions, not record ids. After the provider sorts or deletes rows, a stored position
     * refers to whatever row now has that index.
     */
    private ArrayList<Integer> mSelectedIndexList = new ArrayList<Integer>();

    public MyFavoriteAdapter(Context context, MyFavoriteDatasProvider datas) {
        this.context = context;
        this.mDatas = datas;
    }

    public boolean isShowSelected() {return mShowSelected;}
    public void setShowSelected(boolean bSelected) {mShowSelected = bSelected;}

    /**
     * There is no duplicate check: adding the same position twice stores it twice, and
     * removeSelectedIndex then removes only the first copy.
     */
    public void addSelectedIndex(int nIndex) {
        synchronized (context) {
            mSelectedIndexList.add(Integer.valueOf(nIndex));
        }
    }

    public void removeSelectedIndex(int nDelIndex) {
        synchronized (context) {
            int nIndex = 0;
            // A linear search that removes the first matching entry and leaves the list alone when
            // the position is absent.
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                nIndex = mSelectedIndexList.get(i);
                if (nDelIndex == nIndex) {
                    mSelectedIndexList.remove(i);
                    break;
                }
            }
        }
    }

    public boolean isSelectedIndex(int nSelectedIndex) {
        synchronized (context) {
            boolean bSelectedIndex = false;
            int nIndex = 0;
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                nIndex = mSelectedIndexList.get(i);
                if (nSelectedIndex == nIndex) {
                    bSelectedIndex = true;
                    break;
                }
            }
            return bSelectedIndex;
        }
    }

    public void clearSelectedIndex() {
        synchronized (context) {
            mSelectedIndexList.clear();
        }
    }

    /**
     * Replaces the list with every position from 0 to getCount()-1. With an empty provider the
     * selection ends up empty.
     */
    public void selectAllSelectedIndex() {
        synchronized (context) {
            mSelectedIndexList.clear();
            for (int i = 0; i < mDatas.getCount(); i++) {
                mSelectedIndexList.add(Integer.valueOf(i));
            }
        }
    }

    public int getSelectedCount() {
        synchronized (context) {
            return mSelectedIndexList.size();
        }
    }

    /**
     * Compares counts only. With duplicates, for example 3 rows and positions {0, 0, 1}, it
     * reports all selected even though row 2 is not.
     */
    public boolean isAllSelected() {
        return getCount() == getSelectedCount();
    }

    /**
     * Returns the entry count taken before deletion, with duplicates included. It passes the list
     * itself to the provider, then clears it.
     */
    public int deleteAllSelected() {
        int nCount = mSelectedIndexList.size();

        mDatas.deleteData(mSelectedIndexList);

        mSelectedIndexList.clear();

        return nCount;
    }

    /**
     * Builds one request per selected position, in selection order. Each holds the record auto id,
     * a fixed 0, the initial URL, the film auto id, the play stage id (null mapped to 0), the name
     * and an empty string.
     */
    public ArrayList<DownloadDatasBase.TaskRequestDelete> getSelectedAutoIdList() {
        synchronized (context) {
            ArrayList<DownloadDatasBase.TaskRequestDelete> arDelList = new ArrayList<DownloadDatasBase.TaskRequestDelete>();

            int nSelectIndex = 0;
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                nSelectIndex = mSelectedIndexList.get(i);

                MyFavoriteDB task = mDatas.getRowData(nSelectIndex);

                DownloadDatasBase.TaskRequestDelete request = new DownloadDatasBase.TaskRequestDelete(task.mAutoId,
                        0L,
                        task.mFavoriteBase.mInitUrl,
                        task.mFavoriteBase.mFilmAutoId.longValue(),
                        task.mFavoriteBase.mPlayStageId == null? 0L: task.mFavoriteBase.mPlayStageId.longValue(),
                        task.mFavoriteBase.mName,
                        "");
                
                arDelList.add(request);
            }

            return arDelList;
        }
    }

    public void sortDatas() {
        mDatas.sortDatas();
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
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and gets a holder, which binds it on construction. A recycled row
        // keeps its holder, and init rebinds it so the checkbox, texts and click listener follow
        // the current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myfavorite, null);

            ViewMyFavoriteHolder holder = new ViewMyFavoriteHolder(convertView, position, mDatas.getRowData(position));
            convertView.setTag(holder);
        }
        else {
            // Get the ViewHolder back to get fast UI access
            ViewMyFavoriteHolder holder = (ViewMyFavoriteHolder) convertView.getTag();
            holder.init(convertView, position, mDatas.getRowData(position));
        }

        return convertView;
    }

    public class ViewMyFavoriteHolder extends ViewHolder {
        private CheckBox    mBox;
        private ImageView   mMovieImg;
        private TextView    mTxtMovieName;
        private TextView    mTxtActor;
        private TextView    mTxtStage;

        private LinearLayout      mLayoutShowDate;
        private TextView          mTxtShowDate;

        private int         mPosIndex;


        ViewMyFavoriteHolder(View view, int pos, Object data) {
            super();

            init(view, pos, data);
        }

        public void initEvent() {
            // Re-registered on every init; setOnClickListener keeps only one listener, and the
            // handler reads mPosIndex at click time.
            mBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if (mBox.isChecked())
                        addSelectedIndex(mPosIndex);
                    else
                        removeSelectedIndex(mPosIndex);
                    postSelectedChange(AppMessage.MSG_FAVORITE_SELECTCHANGED);
                }
            });
        }

        /**
         * Looks up all views again on every call instead of caching them.
         */
        public void init(View view, int pos, Object data) {
            mPosIndex = pos;
            MyFavoriteDB dataHis = (MyFavoriteDB)data;

            mBox                = (CheckBox)view.findViewById(R.id.chk_radio_selected);
            mMovieImg           = (ImageView)view.findViewById(R.id.img_movie);
            mTxtMovieName       = (TextView)view.findViewById(R.id.txt_moviename);
            mTxtStage           = (TextView)view.findViewById(R.id.txt_stage);
            mTxtActor           = (TextView)view.findViewById(R.id.txt_actor);
            mLayoutShowDate     = (LinearLayout) view.findViewById(R.id.layout_showdate);
            mTxtShowDate        = (TextView)view.findViewById(R.id.txt_showDate);

            // In selection mode the checkbox is visible and the image is anchored to its right.
            // Otherwise the checkbox is gone and an anchor of 0 drops that dependency.
            if (isShowSelected()) {
                if ((mBox != null) && (mMovieImg != null)) {
                    mBox.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mMovieImg.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.chk_radio_selected);
                    mMovieImg.setLayoutParams(params);
                }
            }
            else {
                if ((mBox != null) && (mMovieImg != null)) {
                    mBox.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mMovieImg.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    mMovieImg.setLayoutParams(params);
                }
            }

            // Check state comes from the selection list, so a recycled row does not keep the
            // previous row's tick.
            mBox.setChecked(isSelectedIndex(mPosIndex));

            updateStatus(dataHis);

            initEvent();
        }

        public void updateStatus(MyFavoriteDB task) {
            String  strImgPath = task.mFavoriteBase.mImageUrl;

            GlideUtils.load(context, strImgPath, mMovieImg, R.mipmap.ic_video_place_holder);

            String strText = task.mFavoriteBase.mName.toString();
            mTxtMovieName.setText(strText);

            if (task.mExternInfo != null) {
                // The actor label is filled only when the actors string is non-empty; otherwise it
                // is cleared.
                if (task.mExternInfo.mActors.length() > 0) {
                    mTxtActor.setText("主演:" + task.mExternInfo.mActors);
                }
                else {
                    mTxtActor.setText("");
                }

                String strUpdateText;
                // A max stage count of 0 shows "region / year". Otherwise the updated-episode text
                // is formatted with the count, so 12 yields that text with 12. Both forms get the
                // same prefix.
                if (task.mExternInfo.mMaxStageCount == 0)
                    strUpdateText = task.mExternInfo.mRegion + " / " + task.mExternInfo.mYear;
                else
                    strUpdateText = String.format("已更新至%d集", task.mExternInfo.mMaxStageCount);
                mTxtStage.setText("剧集:" + strUpdateText);
            }

            // Only the header's visibility depends on isShowDate; the date text is set in every
            // case.
            if (isShowDate(mPosIndex, task))
                mLayoutShowDate.setVisibility(View.VISIBLE);
            else
                mLayoutShowDate.setVisibility(View.GONE);
            mTxtShowDate.setText(StringEncodeFunction.DateTime2DayString(task.mFavoriteBase.mCreateTime.longValue()));
        }

        /**
         * Shows the header at position 0, and elsewhere when the previous row's creation day, per
         * DateTime2Day, differs from this row's, or either row is null. For example, rows created
         * on days A, A and B get headers on rows 0 and 2.
         */
        public boolean isShowDate(int nPos, MyFavoriteDB hisCurrent) {
            boolean bShow = false;

            if (nPos == 0) bShow = true;
            else {
                int nPrevPos = nPos-1;

                MyFavoriteDB hisPrev = (MyFavoriteDB) MyFavoriteAdapter.this.getItem(nPrevPos);

                if (hisPrev != null && hisCurrent != null) {
                    long nDayPrev = StringEncodeFunction.DateTime2Day(hisPrev.mFavoriteBase.mCreateTime);
                    long nDayCurrent = StringEncodeFunction.DateTime2Day(hisCurrent.mFavoriteBase.mCreateTime);
                    if (nDayCurrent != nDayPrev) {
                        bShow = true;
                    }
                } else {
                    bShow = true;
                }
            }

            return bShow;
        }
    }

    /**
     * Base for row holders, giving them a local bitmap loader and an event poster.
     */
    public class ViewHolder {
        /**
         * Returns null when the file is missing, reading fails, or decoding yields nothing. The
         * stream is closed by try-with-resources.
         */
        public Bitmap getLoacalBitmap(String url) {
            Bitmap bitmap = null;

            try (FileInputStream fis = new FileInputStream(url)) {
                bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * Posts an event with the given message id and a null payload.
         */
        public void postSelectedChange(int nMsg) {
            DownloadTaskEvent event = new DownloadTaskEvent(nMsg, null);
            EventBus.getDefault().post(event);
        }
    }
}

/*
 * Binds play-history rows from a PlayHistoryDatasProvider to list items and keeps a selection
 * stored as list positions. The owning screen turns selection mode on and off, and each bound row
 * shows or hides its checkbox to match. Ticking a box adds or removes that row's position and
 * posts MSG_PLAYHISTORY_SELECTCHANGED on EventBus so the screen can update its labels. For
 * deletion, the selected positions become delete requests, and deleteAllSelected later drops those
 * rows from the provider and empties the selection. Each row also shows a date header when its
 * play day differs from the row above.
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
import com.quamevan.player.paly.download_base.PlayHistoryDB;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PlayHistoryAdapter extends BaseAdapter {

    private Context context;

    /**
     * This provider is shared with the owner, and every position in this class indexes into it.
     * The selection therefore matches the intended rows only while the provider's order is
     * unchanged.
     */
    private PlayHistoryDatasProvider mDatas;

    public PlayHistoryAdapter(Context context, PlayHistoryDatasProvider datas) {
        this.context = context;
        this.mDatas = datas;
    }


    /**
     * When true, each bound row shows its checkbox and moves its image to the right of it. Rows
     * already on screen follow only after notifyDataSetChanged.
     */
    private boolean mShowSelected = false;
    public boolean isShowSelected() {
        return mShowSelected;
    }
    public void setShowSelected(boolean bSelected) {
        mShowSelected = bSelected;
    }

    /**
     * Holds the selected list positions in the order they were picked. addSelectedIndex does not
     * check for duplicates, and removeSelectedIndex drops only the first equal entry.
     */
    private ArrayList<Integer> mSelectedIndexList = new ArrayList<Integer>();
    public void addSelectedIndex(int nIndex) {
        synchronized (context) {
            mSelectedIndexList.add(nIndex);
        }
    }

    public void removeSelectedIndex(int nDelIndex) {
        synchronized (context) {
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                int nIndex = mSelectedIndexList.get(i);
                if (nDelIndex == nIndex) {
                    mSelectedIndexList.remove(i);
                    break;
                }
            }
        }
    }

    public int getSelectedCount() {
        synchronized (context) {
            return mSelectedIndexList.size();
        }
    }

    public boolean isAllSelected() {
        // Compares counts only, so with no rows and nothing selected it returns true. For example,
        // 5 rows with positions 0 to 4 selected gives true, and with 0 to 3 selected gives false.
        return (getCount() == getSelectedCount()) ? true : false;
    }

    public boolean isSelectedIndex(int nSelectedIndex) {
        synchronized (context) {
            boolean bSelectedIndex = false;
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                int nIndex = mSelectedIndexList.get(i);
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
     * Replaces the selection with every position from 0 to count-1 of the provider; for example, 3
     * rows give 0, 1 and 2.
     */
    public void selectAllSelectedIndex() {
        synchronized (context) {
            mSelectedIndexList.clear();
            for (int i = 0; i < mDatas.getCount(); i++) {
                mSelectedIndexList.add(i);
            }
        }
    }

    public int deleteAllSelected() {
        // The count is taken before the provider removes the listed positions and the selection is
        // emptied. The caller uses it to tell whether anything was deleted.
        int nCount = mSelectedIndexList.size();
        mDatas.deleteData(mSelectedIndexList);
        mSelectedIndexList.clear();
        return nCount;
    }

    public ArrayList<DownloadDatasBase.TaskRequestDelete> getSelectedAutoIdList() {
        synchronized (context) {
            ArrayList<DownloadDatasBase.TaskRequestDelete> arDelList = new ArrayList<DownloadDatasBase.TaskRequestDelete>();
            for(int i = 0; i < mSelectedIndexList.size(); i ++){
                int nSelectIndex = mSelectedIndexList.get(i);
                PlayHistoryDB task = mDatas.getRowData(nSelectIndex);
                // Builds one request per selected position, in selection order, from the row's
                // auto id, a fixed 0, its download URL, film auto id, stage id, name and stage
                // name.
                DownloadDatasBase.TaskRequestDelete request = new DownloadDatasBase.TaskRequestDelete(task.mAutoId, 0L, task.mHistoryBase.mDownload_url,
                        task.mHistoryBase.mFilmAutoId, task.mHistoryBase.mFilm_stage_id, task.mHistoryBase.mName, task.mHistoryBase.mFilm_stage_name);
                arDelList.add(request);
            }
            return arDelList;
        }
    }

    public void sortDatas()
    {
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
        // Ids are just positions, so they change whenever rows are added, deleted or sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored in the view's tag. A recycled view is bound to its new position
        // through init instead of getting a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_playhistory, null);

            ViewMyFavoriteHolder holder =
                    new ViewMyFavoriteHolder(convertView, position, mDatas.getRowData(position));

            convertView.setTag(holder);
        } else {
            ViewMyFavoriteHolder holder = (ViewMyFavoriteHolder) convertView.getTag();
            holder.init(convertView, position, mDatas.getRowData(position));
        }

        return convertView;
    }

    public class ViewHolder {
        /**
         * Posts a DownloadTaskEvent with no payload; the message type decides which screen handler
         * reacts.
         */
        public void postSelectedChange(int nMsg) {
            DownloadTaskEvent event = new DownloadTaskEvent(nMsg, null);
            EventBus.getDefault().post(event);
        }
        public Bitmap getLoacalBitmap(String url) {
            Bitmap bitmap = null;
            // Reads an image from a file path. A missing or unreadable file prints the stack trace
            // and returns null, and try-with-resources closes the stream in every case.
            try (FileInputStream fis = new FileInputStream(url)) {
                bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    public class ViewMyFavoriteHolder extends  ViewHolder{

        /**
         * Holds the position this holder is bound to right now. The checkbox listener reads it at
         * click time, so a recycled row acts on its current position.
         */
        private  int  mPosIndex;
        private CheckBox mBox;
        private LinearLayout mHisLayout;
        private LinearLayout mLayoutShowDate;
        private ImageView mMovieImg;
        private TextView mTxtMovieName;
        private TextView mTxtPlaySeconds;
        private TextView mTxtShowDate;


        ViewMyFavoriteHolder(View view, int pos, Object data) {
            init(view, pos, data);
        }

        public void initEvent() {

            // The tick state after the click decides the change: checked adds the position and
            // unchecked removes it.
            mBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBox.isChecked()) {
                        addSelectedIndex(mPosIndex);
                    } else {
                        removeSelectedIndex(mPosIndex);
                    }
                    postSelectedChange(AppMessage.MSG_PLAYHISTORY_SELECTCHANGED);
                }
            });
        }


        public void init(View view, int pos, Object data) {
            mPosIndex = pos;
            PlayHistoryDB dataHis = (PlayHistoryDB)data;

            // The views are looked up again on every bind, because this runs both for a new item
            // and for a recycled one.
            mBox = (CheckBox) view.findViewById(R.id.chk_radio_selected);
            mMovieImg = (ImageView) view.findViewById(R.id.img_movie);
            mTxtMovieName = (TextView) view.findViewById(R.id.txt_moviename);
            mTxtPlaySeconds = (TextView) view.findViewById(R.id.txt_playseconds);
            mLayoutShowDate = (LinearLayout) view.findViewById(R.id.layout_showdate);
            mTxtShowDate = (TextView) view.findViewById(R.id.txt_showDate);
            mHisLayout = (LinearLayout) view.findViewById(R.id.playhistory_item);

            if(isShowSelected()){
                if(mBox != null && mMovieImg != null) {
                    mBox.setVisibility(View.VISIBLE);
                    // In selection mode the image is placed to the right of the checkbox; an
                    // anchor of 0 clears that rule once the box is hidden.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mMovieImg.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.chk_radio_selected);
                    mMovieImg.setLayoutParams(params);
                }
            }
            else{
                if(mBox != null && mMovieImg != null) {
                    mBox.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mMovieImg.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    mMovieImg.setLayoutParams(params);
                }
            }
            // Needed for recycled rows, whose box may still show the tick of the position they
            // showed before.
            mBox.setChecked(isSelectedIndex(mPosIndex));


            updateStatus(dataHis);


            // A new listener is set on each bind and replaces the previous one.
            initEvent();



        }

        public void updateStatus(PlayHistoryDB task) {
            String strImgPath = task.mHistoryBase.mImage_url;
            GlideUtils.load(context, strImgPath, mMovieImg, R.mipmap.ic_video_place_holder);

            // The stage name is added in brackets unless the stage index is -1; for example, name
            // A with stage name 3 shows A[3].
            String strText = task.mHistoryBase.mName.toString();
            if(task.mHistoryBase.mFilm_stage_index != -1)
                strText += "[" + task.mHistoryBase.mFilm_stage_name + "]";
            mTxtMovieName.setText(strText);


            // play_seconds is divided by 1000 and truncated before formatting, so 90500 becomes
            // 90.
            long nSeconds = (long)(task.play_seconds * 1.0f / 1000.f);
            mTxtPlaySeconds.setText(StringEncodeFunction.secToTime(nSeconds));


            // 显示日期
            if(isShowDate(mPosIndex, task))
                mLayoutShowDate.setVisibility(View.VISIBLE);
            else
                mLayoutShowDate.setVisibility(View.GONE);
            // The date text is set even when its layout is hidden.
            mTxtShowDate.setText(StringEncodeFunction.DateTime2DayString(task.play_time));

        }

        // 是否显示日期
        public boolean isShowDate(int nPos, PlayHistoryDB hisCurrent) {
            // A header shows on the first row and on any row whose day differs from the row above,
            // or when either row's data is missing. For days 5, 5 and 4 it shows at positions 0
            // and 2.
            boolean bShow = false;
            if(nPos == 0)
                bShow = true;
            else{
                int nPrevPos = nPos - 1;
                PlayHistoryDB hisPrev = (PlayHistoryDB)getItem(nPrevPos);
                if(hisPrev != null && hisCurrent != null) {
                    long nDayPrev = StringEncodeFunction.DateTime2Day(hisPrev.play_time);
                    long nDayCurrent = StringEncodeFunction.DateTime2Day(hisCurrent.play_time);
                    if(nDayCurrent != nDayPrev)
                        bShow = true;
                }
                else
                    bShow = true;
            }
            return bShow;
        }

    }
}

/*
 * Binds rows of download-history lists, leaving row count, items and views to subclasses, since
 * the base getCount, getItem and getView return 0 or null. The adapter holds three pieces of
 * state: the data provider, the selection-mode flag, and a list of checked row positions guarded
 * by locking on context. Three holder classes bind one row each: an in-progress task, a finished
 * task, and a finished series group. Each holder constructor calls init, which finds child views,
 * shows or hides the checkbox, wires listeners, restores the check state and ends with
 * updateStatus. Taps never act directly: they post events on the default EventBus for other code
 * to handle. context and mDatas must be set before holders bind or are tapped.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadFilmSeriesEvent;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadDatasProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DownloadHistoryBaseAdapter extends BaseAdapter {

    /**
     * Read by the finished-row and in-progress click handlers through getRowData(mPosIndex), so it
     * must be non-null before any such tap.
     */
    protected DownloadDatasProvider mDatas;
    /**
     * Read only when a holder runs init, so changing it affects a row only after that row is bound
     * again.
     */
    protected  boolean mShowSelected = false;
    /**
     * Serves as the lock for the selection list and as the context for image loading and
     * drawables; a null value makes every synchronized block throw NullPointerException.
     */
    protected Context context;
    /**
     * Holds adapter positions, not item ids, of checked rows; add does not check for an existing
     * entry and remove deletes only the first match, so a position added twice needs two removes.
     */
    protected   ArrayList<Integer> mSelectedIndexList = new ArrayList<Integer>();

    public boolean isShowSelected() {
        return mShowSelected;
    }

    /**
     * Existing rows keep their checkbox visibility and click setup until init runs on them again.
     */
    public void setShowSelected(boolean bSelected) {
        mShowSelected = bSelected;
    }

    /**
     * Appends the position under the context lock; the int is boxed to Integer.
     */
    public void addSelectedIndex(int nIndex) {
        synchronized(context)
        {
            mSelectedIndexList.add(nIndex);
        }
    }
    /**
     * Scans for the first slot holding this position; an absent position leaves the list
     * unchanged.
     */
    public void removeSelectedIndex(int nDelIndex) {
        synchronized(context) {
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                int nIndex = mSelectedIndexList.get(i);
                if (nDelIndex == nIndex) {
                    // Here remove takes the int slot i, so the entry at that slot is removed, not
                    // an entry equal to the value i.
                    mSelectedIndexList.remove(i);
                    break;
                }
            }
        }
    }
    /**
     * Linear scan under the context lock; an empty list returns false.
     */
    public boolean isSelectedIndex(int nSelectedIndex)
    {
        synchronized(context) {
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
    /**
     * The base shows no rows; subclasses supply the real count, items and views.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Common base for row holders: init and invalidate are empty hooks that the holders override,
     * plus helpers that post selection and action events.
     */
    public class ViewdownloadHolder
    {
        public void invalidate(){

        }
        public void init(View view, int pos, Object data)
        {
        }
        /**
         * Opens the path as a local file and decodes it; a missing file or an I/O error is printed
         * and returns null, and undecodable data also yields null from decodeStream. The stream
         * closes automatically through try-with-resources.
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
         * Posts a non-sticky task event with no payload, used after the selection list changes so
         * subscribers can react to the new selection.
         */
        public void postSelectedChange(int nMsg)
        {
            DownloadTaskEvent event = new DownloadTaskEvent(nMsg, null);
            EventBus.getDefault().post(event);
        }
        /**
         * Group rows go out as sticky series events, so the bus keeps the latest one for
         * subscribers that register later; ordinary rows go out as plain, non-sticky task events.
         */
        public void postEvent(int nMsgType, Object oData, boolean bGroupItem)
        {
            if (bGroupItem) {
                DownloadFilmSeriesEvent event = new DownloadFilmSeriesEvent(nMsgType, oData);
                EventBus.getDefault().postSticky(event);
            }else {
                DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, oData);
                EventBus.getDefault().post(event);
            }
        }
    };

   /**
    * Row for a task still downloading or paused. It shows progress, speed, size, a playable hint,
    * and a start or pause control.
    */
   public  class  ViewDownloadingHolder extends  ViewdownloadHolder
    {
        /**
         * Percent used for the playable hint: the status percent when positive, otherwise the
         * value read back from the download database.
         */
        private int mLastValidPercent = 0;
        private ImageView mImgMovie;
        private ImageView mImgStatus;
        private TextView mTxtmoviename;
        private TextView mTxtdownloaddetail;
        private  TextView mTxtdownloadsize;
        private  ProgressBar mPBdownload;

        private TextView mTxtdownloadspeed;
        private CheckBox mBox;
        /**
         * Position captured at bind time; it is both the selection key and the index passed to
         * getRowData when a tap occurs.
         */
        private int mPosIndex;
        private RelativeLayout mDownloadLayout;
        private LinearLayout mlayout_can_play;  //能观看图标的外层布局
        private TextView mTxtCanPlay;         //能观看
        private View mView=null;
        private RelativeLayout mLayoutRight;
        private TextView mTxtCannotPlay;      //不能观看
        private ImageView mImageState;      //正在缓存图标
        private RelativeLayout mImageFrontLayout;  //最前端布局
        private TextView mTextState;      //正在缓存文字显示
        /**
         * Keeps the row view, then binds it right away, so a holder is usable once constructed.
         */
        ViewDownloadingHolder(View view, int pos, Object data)
        {
            mView=view;
            this.init(view, pos, data);
        }
        /**
         * Requests a redraw of every bound child; each field is dereferenced, so init must have
         * found all of them in the layout or this throws NullPointerException.
         */
        @Override
        public void invalidate(){

            mBox.invalidate();

            mImgMovie.invalidate();

            mImgStatus.invalidate();

            mTxtmoviename.invalidate();

            mTxtdownloaddetail.invalidate();

            mPBdownload.invalidate();

            mTxtdownloadsize.invalidate();

            mTxtdownloadspeed.invalidate();

            mDownloadLayout.invalidate();
            mTxtCanPlay.invalidate();
            mTxtCannotPlay.invalidate();
            mlayout_can_play.invalidate();
            mImageFrontLayout.invalidate();
            mImageState.invalidate();
            mTextState.invalidate();
        }

        /**
         * Looks up a short text for three specific error codes by matching index in the two
         * arrays. Any other code returns null, and the caller then shows the numeric code instead.
         * If the arrays ever differ in length, every code returns null.
         */
        protected String getShortError(int nErrorCode)
        {
            int [] arCodes =
                    {
                            111127,
                            111046,
                            111085,
                    };
            String [] arErrStrings =
                    {
                            "无网络或权限",
                            "无网络或地址失效",
                            "空间不足",
                    };
            String strError = null;
            if (arCodes.length == arErrStrings.length) {
                for (int i = 0; i < arCodes.length; i++) {
                    if (nErrorCode == arCodes[i]) {
                        strError = arErrStrings[i];
                    }
                }
            }
            return strError;
        }
        /**
         * Refreshes the row from the task status. Status 1 is handled as running: it gets a pause
         * icon, a speed value and pause-on-tap. The method also writes the computed percent back
         * into the status object, so later binds of the same object reuse it.
         */
        public  void updateStatus( DownloadDatasBase.TaskShowUIInfo task)
        {
            String strText;
            TaskStatus Status = task.mStatus;
            int [] arDetails =
                    {
                            R.string.task_status_idle,
                            R.string.task_status_running,
                            R.string.task_status_successed,
                            R.string.task_status_failed,
                            R.string.task_status_stop,
                    };
            if(Status.mTaskStatus==1)
            {
                mImgStatus.setImageResource(R.drawable.ic_pause_24dp);
                mImageState.setImageResource(R.drawable.ic_file_download_white);
                mTextState.setText(R.string.downloadhistory_downloading);
            }else
            {
                mImgStatus.setImageResource(R.drawable.ic_file_download_black_24dp);
                mImageState.setImageResource(R.drawable.ic_pause_circle_outline_white);
                mTextState.setText(R.string.task_status_stop);
            }
            // With a known total, the percent is computed in float and truncated by the cast. For
            // example, 3,000,000 of 20,000,000 bytes gives 15, and 2,990,000 gives 14.95, which
            // becomes 14.
            if(Status.mFileSize>0) {
                try {
                    int nProgress = (int) ((Status.mDownloadSize * 100f/(float)Status.mFileSize));
                    mPBdownload.setProgress(nProgress);
                    Status.mPercent  = nProgress;
                    String strDownloadSize = String.format("%s / %s ",
                            StringEncodeFunction.byte2String(Status.mDownloadSize),
                            StringEncodeFunction.byte2String(Status.mFileSize));
                    mTxtdownloadsize.setText(strDownloadSize);
                }catch(Exception e)
                {
                e.printStackTrace();
                }
            }else
            if (Status.mDownloadSize > 0) {
                mPBdownload.setProgress(Status.mPercent);
                String strDownloadSize = String.format("%s",
                        StringEncodeFunction.byte2String(Status.mDownloadSize));
                mTxtdownloadsize.setText(strDownloadSize);
            }
            // A zero or negative percent falls back to the value stored in the database for this
            // task's auto id.
            if (Status.mPercent <= 0) {
                mLastValidPercent = DownloadDBManager.getDownloadPercent(UtilBase.getAppContext(), Status.mAutoId);
            }else
            {
                mLastValidPercent = Status.mPercent;
            }
            // 15 percent is the playable threshold. At 15 or more the can-play label shows. A
            // non-running task at 0 shows the cannot-play label without new text. Otherwise the
            // label gives the remaining points: 9 percent shows 6.
            if(mLastValidPercent>=15){
                mTxtCanPlay.setVisibility(View.VISIBLE);
                mTxtCannotPlay.setVisibility(View.GONE);
            }else if((Status.mTaskStatus!=1)&&(mLastValidPercent<=0)){
                mTxtCanPlay.setVisibility(View.GONE);
                mTxtCannotPlay.setVisibility(View.VISIBLE);
            }else{
                mTxtCanPlay.setVisibility(View.GONE);
                mTxtCannotPlay.setVisibility(View.VISIBLE);
                int nLast=15-mLastValidPercent;
                mTxtCannotPlay.setText("再下"+nLast+"%可播放");
            }
            if (UtilBase.isDebug()) {
                if (task.mFilmAutoId == 1227671) {

                }
            }
            // The status value indexes arDetails, from 0 idle through 4 stop; any value outside
            // 0..4 gets the unknown label instead of an out-of-range index.
            int nDetail = R.string.task_status_unknow;
            if (Status.mTaskStatus < arDetails.length && Status.mTaskStatus >= 0){
                nDetail = arDetails[Status.mTaskStatus];
            }
            // Status 3 appends either the short error text from getShortError or the raw error
            // code to the status label.
            if (Status.mTaskStatus == 3) {
                String strError = TextUtil.getString(nDetail);
                String strErrCode;
                String strShortErr=getShortError(Status.mErrorCode);
                if (strShortErr == null) {
                    strErrCode = TextUtil.getString(R.string.task_status_errcode,
                            Status.mErrorCode);
                } else {
                    strErrCode =  TextUtil.getString(R.string.task_status_short_error,
                            strShortErr);

                }
                mTxtdownloaddetail.setText(strError + strErrCode);
            }else {
                mTxtdownloaddetail.setText(nDetail);
            }
            // Speed shows only while running; every other state shows the fixed "0B/s".
            String strSpeed = "0B/s";
            if (Status.mTaskStatus == 1) {
                strSpeed = String.format("%sB/s",
                        StringEncodeFunction.byte2String(Status.mDownloadSpeed));
            }
            mTxtdownloadspeed.setText(strSpeed);
            // The stage name is appended in brackets when non-empty. For example, name "Film" with
            // stage "02" becomes "Film[02]".
            strText = task.mName.toString();
            if ((task.mFilm_stage_name != null) && (task.mFilm_stage_name.length() > 0)) {
                strText += ("[" + task.mFilm_stage_name + "]");
            }
            mTxtmoviename.setText(strText);
        }

        /**
         * Finds every child view first, because invalidate, updateStatus and OnClickStart all use
         * these fields. The icons set just below are set again by the final updateStatus call, so
         * updateStatus decides what the row shows.
         */
        @Override
        public  void  init(View view, int pos, Object data)
        {


            mPosIndex = pos;
            DownloadDatasBase.TaskShowUIInfo dbTask = (DownloadDatasBase.TaskShowUIInfo)data;

            mBox = (CheckBox)view.findViewById(R.id.chk_radio_selected);

            mImgMovie = (ImageView)view.findViewById(R.id.img_movie);

            mImgStatus = (ImageView)view.findViewById(R.id.img_start);

            mTxtmoviename = (TextView)view.findViewById(R.id.txt_moviename);

            mTxtdownloaddetail = (TextView)view.findViewById(R.id.txt_downloaddetail);

            mPBdownload = (ProgressBar)view.findViewById(R.id.pb_download);

            mTxtdownloadsize = (TextView)view.findViewById(R.id.txt_downloadsize);

            mTxtdownloadspeed = (TextView)view.findViewById(R.id.txt_downloadspeed);

            mDownloadLayout=(RelativeLayout)view.findViewById(R.id.downloading_item);

            mTxtCanPlay=(TextView)view.findViewById(R.id.txt_can_play);

            mLayoutRight=(RelativeLayout)view.findViewById(R.id.layout_right);

            mTxtCannotPlay=(TextView)view.findViewById(R.id.txt_cannot_play);

            mlayout_can_play=(LinearLayout)view.findViewById(R.id.layout_can_play);

            mImageFrontLayout=(RelativeLayout)view.findViewById(R.id.layout_image_front);

            mImageState=(ImageView)view.findViewById(R.id.img_state);

            mTextState=(TextView) view.findViewById(R.id.txt_state);

            if(dbTask.mStatus.mTaskStatus==1)
            {
                mImgStatus.setImageResource(R.drawable.ic_pause_24dp);
                mImageState.setImageResource(R.drawable.ic_file_download_white);
                mTextState.setText(R.string.downloadhistory_downloading);
            }else
            {
                mImgStatus.setImageResource(R.drawable.ic_play_24dp);
                mImageState.setImageResource(R.drawable.ic_pause_circle_outline_white);
                mTextState.setText(R.string.task_status_stop);
            }

            // In selection mode the checkbox shows and the poster is anchored right of it.
            // Otherwise an anchor of 0 clears that rule, so the poster returns to its default
            // place.
            if(isShowSelected())
            {
                if((mBox!=null)&&(mImgMovie!=null)){
                    mBox.setVisibility(View.VISIBLE );
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgMovie.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.chk_radio_selected);
                    mImgMovie.setLayoutParams(params);
                }
            }else {
                if((mBox!=null)&&(mImgMovie!=null)) {
                    mBox.setVisibility(View.GONE );
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgMovie.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    mImgMovie.setLayoutParams(params);
                }
            }
            // A tap toggles this position in the shared selection list, then announces the change
            // with the downloading-list message.
            mBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mBox.isChecked())
                    {
                        DownloadHistoryBaseAdapter.this.addSelectedIndex(mPosIndex);
                    }else
                    {
                        DownloadHistoryBaseAdapter.this.removeSelectedIndex(mPosIndex);
                    }
                    postSelectedChange(AppMessage.MSG_DOWNLOADING_SELECTCHANGED);
                }
            });
            // Runs after the listener is set; setChecked does not fire an OnClickListener, so
            // restoring state posts no event.
            mBox.setChecked(isSelectedIndex(mPosIndex));
            GlideUtils.load(DownloadHistoryBaseAdapter.this.context, dbTask.mImgPath, mImgMovie,
                    R.mipmap.ic_video_place_holder);
            // The status icon and, outside selection mode, the front image layer both lead to
            // OnClickStart.
            mImgStatus.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    OnClickStart();
                }
            });
            // The front layer responds to taps only outside selection mode; in selection mode it
            // is made non-clickable.
            if(!DownloadHistoryBaseAdapter.this.isShowSelected()) {

                mImageFrontLayout.setClickable(true);
                mImageFrontLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OnClickStart();
                    }
                });
            }else{
                mImageFrontLayout.setClickable(false);
            }

            updateStatus(dbTask);
        }
        /**
         * Ignored in selection mode. Otherwise it re-reads the row from mDatas at mPosIndex rather
         * than using the object given to init. A running task gets a pause request and a pause
         * label. Any other task gets a restart request only if the download settings allow it; if
         * not, the row shows a not-allowed label and a toast.
         */
        public void OnClickStart()
        {
            if(!isShowSelected()) {
                DownloadDatasBase.TaskShowUIInfoBase dbTaskBase = (DownloadDatasBase.TaskShowUIInfoBase)
                        mDatas.getRowData(mPosIndex);
                if (dbTaskBase != null) {
                    if (dbTaskBase instanceof DownloadDatasBase.TaskShowUIInfo) {
                        int nMsgType;
                        DownloadDatasBase.TaskShowUIInfo dbTask = (DownloadDatasBase.TaskShowUIInfo)
                                dbTaskBase;
                        long mAutoId = dbTask.mAutoId;
                        if (dbTask.mStatus.mTaskStatus == 1) {
                            nMsgType = AppMessage.MSG_DOWNLOAD_REQ_PAUSETASK;
                            DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, dbTask);
                            EventBus.getDefault().post(event);
                            mTxtdownloaddetail.setText(R.string.task_status_pause);
                        } else {

                            boolean bAllowStart =
                                    DownloadSettings.isAllowStartTask(context);
                            if (bAllowStart)  {
                                nMsgType = AppMessage.MSG_DOWNLOAD_REQ_RESTARTTASK;
                                DownloadTaskEvent event = new DownloadTaskEvent(nMsgType, dbTask);
                                EventBus.getDefault().post(event);
                                mTxtdownloaddetail.setText(R.string.task_status_idle);
                                // Marks the local status as idle to match the label just set,
                                // until fresh status data rebinds the row.
                                dbTask.mStatus.mTaskStatus = 0;
                            }
                            else {
                                mTxtdownloaddetail.setText(R.string.task_status_notallow);
                                ToastUtils.show(new int[]{R.string.download_start_all});
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Row for a finished single task. It shows name, size and a not-yet-played marker, plus play,
     * open-folder, copy-path and device buttons that only post events.
     */
    public class ViewDownloadedHolder extends ViewdownloadHolder
    {
        private ImageView mImg;
        private TextView mTxtMovieName;
        private TextView mTxtFileSize;
        private CheckBox mBox;
        private ImageView mImgNew;
        private int mPosIndex;
        private ImageView mImgPlay;

        private ImageView mImgOpen;

        private ImageView mImgCopyPath;
        private ImageView mImgCLink;

        /**
         * Unlike the downloading holder, this one keeps no reference to the row view.
         */
        ViewDownloadedHolder(View view, int pos, Object data)
        {

            this.init(view, pos, data);
        }
        /**
         * Redraws only the checkbox, poster, size and name; the action buttons are not included.
         */
        @Override
        public void invalidate(){

            mBox.invalidate();

            mImg.invalidate();

            mTxtFileSize.invalidate();

            mTxtMovieName.invalidate();
        }
        @Override
        public  void  init(View view, int pos, Object data) {
            mPosIndex = pos;
            DownloadDatasBase.TaskShowUIInfo  dbTask = (DownloadDatasBase.TaskShowUIInfo)data;
            mBox = (CheckBox)view.findViewById(R.id.chk_radio_selected);
            mImg = (ImageView)view.findViewById(R.id.img_movie);
            mTxtMovieName = (TextView)view.findViewById(R.id.txt_moviename);
            mTxtFileSize = (TextView)view.findViewById(R.id.txt_filesize);
            mImgNew = (ImageView)view.findViewById(R.id.img_new);

            mImgPlay = (ImageView)view.findViewById(R.id.img_downloaded_play);
            mImgOpen = (ImageView)view.findViewById(R.id.img_downloaded_open);
            mImgCopyPath = (ImageView)view.findViewById(R.id.img_path_copy);
            mImgCLink=(ImageView) view.findViewById(R.id.img_clink);

            // Only checkbox visibility changes here; the poster layout is not shifted as it is in
            // the downloading row.
            if(isShowSelected())
            {
                if((mBox!=null)&&(mImg!=null)){
                    mBox.setVisibility(View.VISIBLE );
                }
            }else {
                if((mBox!=null)&&(mImg!=null)) {
                    mBox.setVisibility(View.GONE );
                }
            }
            mBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mBox.isChecked())
                    {
                        DownloadHistoryBaseAdapter.this.addSelectedIndex(mPosIndex);
                    }else
                    {
                        DownloadHistoryBaseAdapter.this.removeSelectedIndex(mPosIndex);
                    }
                    postSelectedChange(AppMessage.MSG_DOWNLOAD_SELECTCHANGED)
                    ;
                }
            });
            // Play sends the row position, not the task; group items are posted as sticky series
            // events and single tasks as plain task events.
            mImgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadDatasBase.TaskShowUIInfoBase info = mDatas.getRowData(mPosIndex);
                    if (info != null) {
                        if (info instanceof DownloadDatasBase.TaskShowUIGroupItem) {
                            postEvent(AppMessage.MSG_DOWNLOAD_REQ_PLAYDOWNLOADED, mPosIndex, true);
                        }
                        else if (info instanceof DownloadDatasBase.TaskShowUIInfo) {
                            postEvent(AppMessage.MSG_DOWNLOAD_REQ_PLAYDOWNLOADED, mPosIndex, false);
                        }
                    }
                }
            });
            // Open-folder sends the task's local path. For group items the cast to TaskShowUIInfo
            // requires the group item type to be that type too, or it throws ClassCastException.
            mImgOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadDatasBase.TaskShowUIInfoBase info = mDatas.getRowData(mPosIndex);
                    if (info != null) {
                        if (info instanceof DownloadDatasBase.TaskShowUIGroupItem) {
                            DownloadDatasBase.TaskShowUIInfo  task = (DownloadDatasBase.TaskShowUIInfo)info;
                            postEvent(AppMessage.MSG_DOWNLOAD_REQ_OPENFOLDER, task.mLocalUrl, true);
                        }
                        else if (info instanceof DownloadDatasBase.TaskShowUIInfo) {
                            DownloadDatasBase.TaskShowUIInfo  task = (DownloadDatasBase.TaskShowUIInfo)info;
                            postEvent(AppMessage.MSG_DOWNLOAD_REQ_OPENFOLDER, task.mLocalUrl, false);
                        }
                    }
                }
            });
            // Copy-path posts with false for both kinds, so it always goes out as a non-sticky
            // task event carrying the local path.
            mImgCopyPath.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadDatasBase.TaskShowUIInfoBase info = mDatas.getRowData(mPosIndex);
                            if (info != null) {
                                if (info instanceof DownloadDatasBase.TaskShowUIGroupItem) {
                                    DownloadDatasBase.TaskShowUIInfo task = (DownloadDatasBase.TaskShowUIInfo)info;
                                    postEvent(AppMessage.MSG_DOWNLOAD_REQ_COPYPATH, task.mLocalUrl, false);
                                }
                                else if (info instanceof DownloadDatasBase.TaskShowUIInfo) {
                                    DownloadDatasBase.TaskShowUIInfo task = (DownloadDatasBase.TaskShowUIInfo)info;
                                    postEvent(AppMessage.MSG_DOWNLOAD_REQ_COPYPATH, task.mLocalUrl, false);
                                }
                            }
                        }
                    }
            );
            // The device action sends the row position, marked as a group event for group items.
            mImgCLink.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadDatasBase.TaskShowUIInfoBase info = mDatas.getRowData(mPosIndex);
                            if (info != null) {
                                if (info instanceof DownloadDatasBase.TaskShowUIGroupItem) {
                                    postEvent(AppMessage.MSG_DOWNLOAD_REQ_CLINKDEVICES, mPosIndex, true);
                                }
                                else if (info instanceof DownloadDatasBase.TaskShowUIInfo) {
                                    postEvent(AppMessage.MSG_DOWNLOAD_REQ_CLINKDEVICES, mPosIndex, false);
                                }
                            }
                        }
                    }
            );
            // Restores the check state from the shared list after the listener is set, so this
            // posts no event.
            mBox.setChecked(isSelectedIndex(mPosIndex));
            updateStatus(dbTask);
        }
        /**
         * Loads the poster, builds the name with any bracketed stage name, and shows the new
         * marker only while the task is unplayed; the size shown is the status file size.
         */
        public void updateStatus( DownloadDatasBase.TaskShowUIInfo task)
        {
            TaskStatus mStatus = task.mStatus;
            String strText;
            GlideUtils.load(context, task.mImgPath, mImg,
                    R.mipmap.ic_video_place_holder);
            strText = task.mName.toString();
            if ((task.mFilm_stage_name != null) && (task.mFilm_stage_name.length() > 0))
            {
                strText += ("[" + task.mFilm_stage_name + "]");
            }
            String strName = strText;
            mTxtMovieName.setText(strName);
            if (task.mIsPlayed)
            {
                mImgNew.setImageDrawable(null);
            } else {
                mImgNew.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_brightness_24dp));
            }
            mTxtFileSize.setText(StringEncodeFunction.byte2String(task.mStatus.mFileSize));
        }
    }
    /**
     * Row for a finished series group. It shows name, episode count, total size and a marker while
     * any episode is unplayed; it does not override invalidate, so invalidate does nothing here.
     */
    public class ViewDownloadedGroupHolder extends ViewdownloadHolder
    {
        private ImageView mImg;

        private TextView mTxtMovieName;
        private TextView mTxtMovieCount;

        private TextView mTxtFileSize;
        private CheckBox mBox;
        private ImageView mImgNew;

        private int mPosIndex;

        private RelativeLayout mLayoutImageGroup;

        ViewDownloadedGroupHolder(View view, int pos, Object data)
        {
            this.init(view, pos, data);
        }
        /**
         * Works like the other holders' init but uses the group type; the data must be a
         * TaskShowUIGroup or the cast throws ClassCastException.
         */
        @Override
        public  void  init(View view, int pos, Object data) {
            mPosIndex = pos;
            final DownloadDatasBase.TaskShowUIGroup dbTask
                    = (DownloadDatasBase.TaskShowUIGroup)data;
            mBox = (CheckBox)view.findViewById(R.id.chk_radio_selected);
            mImg = (ImageView)view.findViewById(R.id.img_movie);
            mTxtMovieName = (TextView)view.findViewById(R.id.txt_moviename);
            mTxtMovieCount = (TextView)view.findViewById(R.id.txt_count);
            mImgNew = (ImageView)view.findViewById(R.id.img_new);
            mTxtFileSize = (TextView)view.findViewById(R.id.txt_filesize);
            mLayoutImageGroup = (RelativeLayout)view.findViewById(R.id.layout_image_group);

            if(DownloadHistoryBaseAdapter.this.isShowSelected())
            {
                if((mBox!=null)&&(mImg!=null)){
                    mBox.setVisibility(View.VISIBLE );
                }
            }else {
                if((mBox!=null)&&(mImg!=null)) {
                    mBox.setVisibility(View.GONE );
                }
            }
            // Uses the outer adapter's selection methods directly, then posts the same
            // finished-list selection message as single finished rows.
            mBox.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mBox.isChecked())
                    {
                        addSelectedIndex(mPosIndex);
                    }else
                    {
                        removeSelectedIndex(mPosIndex);
                    }
                    postSelectedChange(AppMessage.MSG_DOWNLOAD_SELECTCHANGED);
                }
            }));
            mBox.setChecked(isSelectedIndex(mPosIndex));
            updateStatus(dbTask);
        }
        /**
         * The marker shows when the unplayed count is above zero. The count label uses getCount
         * and the size label uses getTotalSize, both taken from the group.
         */
        public void updateStatus( DownloadDatasBase.TaskShowUIGroup task)
        {
            GlideUtils.load(context, task.mImgPath, mImg,
                    R.mipmap.ic_video_place_holder);
            int nCount = task.getUnplayCount();
            mTxtMovieName.setText(task.mName);
            if (nCount <= 0) {
                mImgNew.setImageDrawable(null);
            } else {
                mImgNew.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_brightness_24dp));
            }
            String strCount = String.format("已缓存%d集", task.getCount());
            mTxtMovieCount.setText(strCount);
            String strFileSize = String.format("%s", StringEncodeFunction.byte2String(task.getTotalSize()));
            mTxtFileSize.setText(strFileSize);
        }
    }
}

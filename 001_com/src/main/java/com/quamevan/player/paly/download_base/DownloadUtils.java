/*
 * Static helpers for the download feature. They copy stored download tasks into display items for
 * the list, compute progress percents, and build raw tasks for the download manager. They also
 * carry small date and playback helpers. Building a raw task chooses between resuming into an
 * existing local file and starting a fresh file in a save folder. PlayHistoryEvent finds the film
 * or episode record and posts a sticky event before starting the play screen.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.paly.PlayVideoEvent;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadUtils
{

    /**
     * The status goes into a fresh TaskStatus, so setting the display percent below never changes
     * the stored task's own status object.
     */
    public static DownloadDatasBase.TaskShowUIInfo DBTask2ShowInfo(DownloadDBTask task)
    {
        DownloadDatasBase.TaskShowUIInfo info = new DownloadDatasBase.TaskShowUIInfo();
        info.mStatus = new TaskStatus();
        info.mStatus.copyValues(task.mTaskBase.mStatus);
        info.mInitUrl  = task.mTaskBase.mInitUrl;
        info.mDownloadUrl = task.mTaskBase.mDownloadUrl;
        info.mFilm_stage_name = task.mTaskBase.mFilm_stage_name;
        info.mImgPath = task.mTaskBase.mImgPath;
        info.mName = task.mTaskBase.mName;
        info.mSource = task.mTaskBase.mSource;
        info.mAutoId = task.mAutoId;
        info.mLocalUrl = task.mTaskBase.mLocalUrl;
        info.mTaskMode = task.mTaskBase.mTaskMode;
        info.mFilmAutoId = task.mTaskBase.mFilm_auto_id;
        info.mFilmId = task.mTaskBase.mFilm_id;
        info.mStageId = task.mTaskBase.mFilm_stage_auto_id;
        info.mIsPlayed = task.mIsPlayed;
        // Replaces the copied percent with one derived from byte counts or sub-file progress.
        info.mStatus.mPercent = getDownloadPercent(task);
        info.mFilm_stage_index = task.mTaskBase.mFilm_stage_index;
        info.mCreatedTime = task.mCreateTime;
        info.mIsOnline = task.mIsOnline;
        return info;
    }

    /**
     * Does the same copy as DBTask2ShowInfo. In group mode, a task tied to an episode (stage auto
     * id above -1) becomes a TaskShowUIGroupItem; every other task stays a plain item.
     */
    public static DownloadDatasBase.TaskShowUIInfoBase DBTask2ShowInfoBase(DownloadDBTask task,boolean useGroupMode)
    {
        DownloadDatasBase.TaskShowUIInfo info;
        if(useGroupMode && task.mTaskBase.mFilm_stage_auto_id > -1)
            info = new DownloadDatasBase.TaskShowUIGroupItem();
        else
            info = new DownloadDatasBase.TaskShowUIInfo();
        info.mStatus = new TaskStatus();
        info.mStatus.copyValues(task.mTaskBase.mStatus);
        info.mInitUrl  = task.mTaskBase.mInitUrl;
        info.mDownloadUrl = task.mTaskBase.mDownloadUrl;
        info.mFilm_stage_name = task.mTaskBase.mFilm_stage_name;
        info.mImgPath = task.mTaskBase.mImgPath;
        info.mName = task.mTaskBase.mName;
        info.mSource = task.mTaskBase.mSource;
        info.mAutoId = task.mAutoId;
        info.mLocalUrl = task.mTaskBase.mLocalUrl;
        info.mTaskMode = task.mTaskBase.mTaskMode;
        info.mFilmAutoId = task.mTaskBase.mFilm_auto_id;
        info.mFilmId = task.mTaskBase.mFilm_id;
        info.mStageId = task.mTaskBase.mFilm_stage_auto_id;
        info.mFilm_stage_index = task.mTaskBase.mFilm_stage_index;
        info.mIsPlayed = task.mIsPlayed;
        info.mStatus.mPercent = getDownloadPercent(task);
        info.mCreatedTime = task.mCreateTime;
        info.mIsOnline = task.mIsOnline;
        return info;
    }



    /**
     * Mode 0 measures bytes, so 250 of 1000 gives 25. Other modes use the finished sub-file index
     * over the sub-file count, so index 3 of 12 gives 3*100/12 = 25, and they fall back to bytes
     * when the count is 0. Any exception leaves the result at 0.
     */
    public static int getDownloadPercent(DownloadDBTask task)
    {
        int percent = 0;
        try {
            if (task.mTaskBase.mTaskMode == 0) {
                // The size check avoids dividing by zero while the file size is still unknown.
                if (task.mTaskBase.mStatus.mFileSize > 0)
                    percent = (int) (task.mTaskBase.mStatus.mDownloadSize * 100 / task.mTaskBase.mStatus.mFileSize);
            } else {
                if (task.mTaskBase.mSubfilecount > 0)
                    percent = task.mTaskBase.mDownloadFileIndex * 100 / task.mTaskBase.mSubfilecount;
                else if (task.mTaskBase.mStatus.mFileSize > 0)
                    percent = (int) (task.mTaskBase.mStatus.mDownloadSize * 100 / task.mTaskBase.mStatus.mFileSize);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return percent;

    }

    /**
     * If the local file already exists, create mode 1 points the task at that file's folder and
     * name. Otherwise create mode 0 writes into the manager's default save path, and the file name
     * is not set here.
     */
    public static DownloadManagerXL.DownloadRawTask TaskShow2RawTask(DownloadDatasBase.TaskShowUIInfo info)
    {
        DownloadManagerXL.DownloadRawTask task = new DownloadManagerXL.DownloadRawTask();
        task.mStrUrl = info.mDownloadUrl;
        task.mAutoID = info.mAutoId;
        task.mInitUrl = info.mInitUrl;
        String path = info.mLocalUrl;
        if (path != null && FileUtils.fileIsExists(path))
        {
            task.mCreateMode = 1;
            task.mSavePath = FileUtils.getParentPath(path);
            task.mFileName = FileUtils.getFileName(path);
        } else
        {
            task.mCreateMode = 0;
            task.mSavePath = DownloadManagerBase.getSavePath();
        }

        task.mTaskMode = info.mTaskMode;
        task.mSubGroupID = info.mSubGroupId;

        // mSource must be non-null, since equals is called on it. Only Bilibili sources get play
        // headers from the plugin middleware.
        if(info.mSource.equals(VideoUtil.SOURCE_BILIBILI))
        {
            task.mHttpHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers",info.mSource);
        }
        task.mUsedP2P = isUsedP2P(info.mSource);
        return task;
    }

    // P2P is used for every source
    public static boolean isUsedP2P(String source)
    {
        source.equals(VideoUtil.SOURCE_BILIBILI);
        return true;
    }


    /**
     * Makes the same create-mode choice as TaskShow2RawTask, but reads from a stored task, uses
     * the caller's default folder, and logs which mode was picked. The sub-group id is not set
     * here.
     */
    public static DownloadManagerXL.DownloadRawTask DBTask2DownloadTask(DownloadDBTask task,String defaultSavePath)
    {
        DownloadManagerXL.DownloadRawTask rawTask = new DownloadManagerXL.DownloadRawTask();
        rawTask.mStrUrl = task.mTaskBase.mDownloadUrl;
        rawTask.mInitUrl = task.mTaskBase.mInitUrl;
        rawTask.mAutoID = task.mAutoId;
        String path = task.mTaskBase.mLocalUrl;
        if (path != null && FileUtils.fileIsExists(path))
        {
            rawTask.mCreateMode = 1;
            rawTask.mSavePath = FileUtils.getParentPath(path);
            rawTask.mFileName = FileUtils.getFileName(path);
            LogUtil.d("DownloadUtils->DBTask2DownloadTask: path  =", path, "mCreateMode == 1 ");
        } else
        {
            rawTask.mCreateMode = 0;
            rawTask.mSavePath = defaultSavePath;
            LogUtil.d("DownloadUtils->DBTask2DownloadTask: path  =", path, "mCreateMode == 0");
        }
        rawTask.mTaskMode = task.mTaskBase.mTaskMode;

        if(task.mTaskBase.mSource.equals(VideoUtil.SOURCE_BILIBILI))
            rawTask.mHttpHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers",task.mTaskBase.mSource);
        rawTask.mUsedP2P = isUsedP2P(task.mTaskBase.mSource);
        return rawTask;

    }


    /**
     * Sleeps the calling thread. An interrupt only prints its trace, and the method returns early.
     */
    public static void mySleep(long mill)
    {
        try
        {
            Thread.sleep(mill);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone into epoch milliseconds. Text
     * that fails to parse yields 0.
     */
    public static long StrToTime(String time)
    {
        long stamp = 0l;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try
        {
            Date date = sdf.parse(time);
            stamp =  date.getTime();
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        return stamp;
    }


    /**
     * Both bounds are inclusive, so a time equal to the end stamp counts as inside.
     */
    public static boolean isTimeIn(long time,String startTime,String endTime)
    {
        long startStamp = StrToTime(startTime);
        long endStamp = StrToTime(endTime);
         return (time >= startStamp && time <= endStamp);
    }

    /**
     * Checks the time against today's date string from 00:00:00 to 23:59:59.
     */
    public static boolean isInToday(long time)
    {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(date);


        String startTime = today + " 00:00:00";
        String endTime = today + " 23:59:59";


        return  isTimeIn(time,startTime,endTime);
    }

    public static boolean isInYesday(long time)
    {
        Date date = new Date();
        // 1000*60*60*24 = 86,400,000, which fits in an int. Subtracting it gives a moment on the
        // previous calendar day, whose date string then sets the range.
        long base = date.getTime() - 1000 * 60 * 60 * 24 * 1;
        Date yesdayDate = new Date(base);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String yesday = sdf.format(yesdayDate);


        String startTime = yesday + " 00:00:00";
        String endTime = yesday + " 23:59:59";

        return  isTimeIn(time,startTime,endTime);
    }

    /**
     * Asks the system to open the file as video/mp4 through a file Uri. It returns false if
     * starting the activity throws, for example when no app handles the type.
     */
    public static boolean startLocalPlayer(Context context,String path)
    {
        Uri uri = Uri.fromFile(new File(path));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri,
                "video/mp4");
        boolean isSuccess = true;
        try
        {
            context.startActivity(intent);

        } catch (Exception e)
        {
            isSuccess = false;
        }


        return isSuccess;
    }



    /**
     * A negative stage auto id means a whole film, looked up by auto id and then by name, taking
     * the first match. Otherwise the episode is looked up by stage auto id, then by film name plus
     * stage id. In both cases the event's url is set to stageName.
     */
    public static  boolean PlayHistoryEvent(Context context,
                                         long autoId,
                                         String filmName,
                                         long stageAutoId,
                                         long stageId,
                                         String stageName,
                                         boolean isSystemPlayer,
                                         boolean isOnline,
                                         int playState)
    {
        boolean isSuccess = true;
        PlayVideoEvent event = null;
        if(stageAutoId < 0)
        {
            FilmMain main = FilmDBUtil.getFilmMain(context,autoId);
            if(main == null)
            {
                List<FilmMain> list = FilmDBUtil.getFilm(context,filmName);
                if(list != null && list.size() > 0)
                    main = list.get(0);
            }
            if(main == null)
            {
                isSuccess = false;
            }
            else
            {
                event = new PlayVideoEvent(isOnline,autoId,main);
                event.setUrl(stageName);
                // The film branch passes isSystemPlayer to setLocalPath, while the episode branch
                // below always passes true.
                event.setLocalPath(isSystemPlayer);
            }
        }
        else
        {
            List<FilmStage> stageList = FilmDBUtil.getFilmStage(context,stageAutoId,null,null);
            if(stageList == null || stageList.size() <=0)
                stageList = FilmDBUtil.getFilmStage(context,null,filmName,stageId);
            if(stageList != null && stageList.size() > 0)
            {
                event = new PlayVideoEvent(isOnline,autoId,stageList.get(0));
                event.setUrl(stageName);
                event.setLocalPath(true);
            }else
            {
                isSuccess = false;

            }
        }

        // event is non-null here, because each branch that leaves it null also sets isSuccess to
        // false.
        if(isSuccess)
        {
            event.setGroupFlag(playState);
            // Posting sticky keeps the event on the bus, so the play activity started next still
            // receives it after it subscribes.
            EventBus.getDefault().postSticky(event);
            context.startActivity(new Intent(context, UtilBase.getPlayActivityClass()));
        }
        return isSuccess;
    }


}

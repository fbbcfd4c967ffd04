/*
 * Shared base for the update classes. It posts DownloadTaskEvent objects on the default EventBus
 * and keeps the update's progress in the private "WM_SERVICE" shared preferences. Each getter and
 * setter opens that preference file again and each setter writes with commit, so a value is saved
 * when the setter returns and other instances can read it.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.FilmDBUtil;

import org.greenrobot.eventbus.EventBus;

public class UpdateDBBase extends FilmDBUtil {
    /**
     * Ordered steps of an update. Callers compare steps with >=, so the numeric order matters:
     * UPDATE_STEP_REPLACE (4) is read as "already applied".
     */
    public static final int UPDATE_STEP_START = 0;
    public static final int UPDATE_STEP_DOWNLOAD = 1;
    public static final int UPDATE_STEP_MERGE = 2;
    public static final int UPDATE_STEP_UNZIP = 3;
    public static final int UPDATE_STEP_REPLACE = 4;
    /**
     * Context used for preferences and resources; IncrementDB also assigns it in its own
     * constructor.
     */
    protected Context mContext = null;
    protected static final String WM_SERVICES = "WM_SERVICE";
    protected static final String UPDATE_STEP = "UPDATE_STEP";
    protected static final String UPDATE_UNZIPFILEPATH = "UPDATE_UNZIPFILEPATH";
    protected static final String UPDATE_DB_MD5 = "UPDATE_DB_MD5";
    protected static final String UPDATE_DATAVERSION = "UPDATE_DATAVERSION";
    protected static final String UPDATE_USED_P2P = "UPDATE_USED_P2P";
    protected static final String UPDATE_SQL_FAILED_COUNT = "UPDATE_SQL_FAILED_COUNT";
    public UpdateDBBase(Context context){
        mContext = context;
    }
    public Context getContext(){
        return mContext;
    }
    public void postEvent(int nMsgtype, Object oData){
        DownloadTaskEvent event = new DownloadTaskEvent(nMsgtype, oData);
        EventBus.getDefault().post(event);
    }

    /**
     * Records the MD5 of the file being downloaded. HttpDownloadDB compares it on the next start
     * to decide between resuming the download and deleting the file.
     */
    public void setNotCompleteDBMD5(String strMD5){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putString(UPDATE_DB_MD5,strMD5);
        editor.commit();
    }
    public String getNoteCompleteDBMD5(){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        return sp.getString(UPDATE_DB_MD5, "");
    }

    /**
     * Returns UPDATE_STEP_START when no step has been saved.
     */
    public int getPrefUpdateDBStep(){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        return sp.getInt(UPDATE_STEP, UPDATE_STEP_START);
    }
    protected void setPrefUpdateDBStep(int nStep){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putInt(UPDATE_STEP, nStep);
        editor.commit();
    }
    protected String getPrefUnzipFilePath(){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        return sp.getString(UPDATE_UNZIPFILEPATH, "");
    }
    protected void setPrefUnzipFilePath(String strPath){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putString(UPDATE_UNZIPFILEPATH, strPath);
        editor.commit();
    }
    protected void setSavedDataVersion(int nDataVersion){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putInt(UPDATE_DATAVERSION, nDataVersion);
        editor.commit();
    }
    /**
     * Returns 0 when nothing has been saved, so any remote version above 0 counts as newer in
     * StartDownload.
     */
    protected int getSavedDataVersion(){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        return sp.getInt(UPDATE_DATAVERSION, 0);
    }
    protected void setUsedP2PDownload(boolean bRet){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(UPDATE_USED_P2P, bRet);
        editor.commit();
    }
    protected boolean isUsedP2PDownload(){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        return sp.getBoolean(UPDATE_USED_P2P, false);
    }

    /**
     * The film database's file, where the bundled data is extracted and an update is put.
     */
    public static String getDestDBPath(Context context){
        return context.getDatabasePath(IncrementDB.DATEBASENAME).getAbsolutePath();
    }

    protected void setSQLFailedCount(int nCount){
        android.content.SharedPreferences sp = getContext().getSharedPreferences(WM_SERVICES,getContext().MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putInt(UPDATE_SQL_FAILED_COUNT, nCount);
        editor.commit();
    }

    /**
     * Static, so it can be read without an instance. Returns the saved data version as text, for
     * example 12 becomes "12". It returns "NULL" only if reading the preferences throws.
     */
    public static String getDBVersion(Context context){
        String strVersion="NULL";
        try{
            SharedPreferences sp = context.getSharedPreferences(WM_SERVICES,Context.MODE_PRIVATE);
            int nValue = sp.getInt(UPDATE_DATAVERSION, 0);
            strVersion = String.valueOf(nValue);
        }catch (Exception e){
            e.printStackTrace();
        }
        return strVersion;
    }
}

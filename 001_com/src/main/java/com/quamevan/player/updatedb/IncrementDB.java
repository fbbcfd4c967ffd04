/*
 * Applies a downloaded update to the app's film database file on a background thread. It either
 * moves a complete database file into place or runs the SQL statements from a file.
 * startUpdateDataInThread picks the route from the mode string, "all" or "append", and posts
 * start, progress and result events through postEvent. Progress is kept in the UPDATE_STEP
 * preference. Reaching UPDATE_STEP_REPLACE marks the update as applied, and both routes check that
 * step before acting, so a repeated call after success reports success without doing the work
 * again.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.quamevan.player.base.R;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.updatedb.updatesql.ExecSql;
import com.altevia.player.db.film.DaoSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.greenrobot.greendao.database.Database;

public class IncrementDB extends UpdateDBBase {
    /**
     * Database name passed to Context.getDatabasePath; UpdateDBBase.getDestDBPath resolves the
     * same file.
     */
    public static final String DATEBASENAME = "filmscrapy";
    /**
     * Absolute path of the live database file, fixed at construction.
     */
    public String mDestDBFile;
    public String mUnzipPath;
    public String mUpdateMode;
    public IncrementDB(Context context){
        super(context);
        mContext = context;
        mDestDBFile = context.getDatabasePath(DATEBASENAME).getAbsolutePath();
    }
    /**
     * Runs one SQL statement on the session's database. An android SQLException is printed and
     * swallowed, while other exceptions propagate to the caller.
     */
    public void TestexecSql(String strSql){
        DaoSession daoSession = getSession(getContext());
        Database db = daoSession.getDatabase();


        String sql = strSql;
        try {
            db.execSQL(sql);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public String getDBFilePath() {
        return mDestDBFile;
    }

    /**
     * The path and mode are stored in fields, and the worker thread reads them from there when it
     * runs.
     */
    public void startUpdateDataInThread(String strUnzipPath, String strUpdateMode) {
        mUnzipPath = strUnzipPath;
        mUpdateMode = strUpdateMode;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTDB_START, null);
                String strDBFilePath = getDBFilePath();
                int nStep = getPrefUpdateDBStep();
                // A replace that completed earlier, with the database file still present, is
                // reported as success along with the file's path.
                if (nStep >= UPDATE_STEP_REPLACE && FileFunction.fileIsExists(strDBFilePath)) {
                    IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTDB_SUCCESSED, strDBFilePath);
                } else if (mUpdateMode.equals("all")){
                    boolean bRetReplace = moveFile(mDestDBFile, mUnzipPath);
                    if(bRetReplace){
                        IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTDB_SUCCESSED, null);
                    } else {
                        IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTDB_FAILED, null);
                    }
                } else if(mUpdateMode.equals("append")) {
                    int nSuccessed = -1;
                    // With the step already at UPDATE_STEP_REPLACE, this branch is reached only
                    // when the database file was missing above, and it still reports success.
                    if (getPrefUpdateDBStep() >= UPDATE_STEP_REPLACE) { //完成
                        IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTDB_SUCCESSED, null);
                    } else {
                        try {
                            ExecSql execSql = new ExecSql();
                            // The result of executeSql is treated as a count. Above zero it posts
                            // success, sets the step to UPDATE_STEP_REPLACE and deletes the SQL
                            // file. Zero, the initial -1 left by an exception, or any negative
                            // value posts a retry event with a localized message.
                            nSuccessed = execSql.executeSql(mUnzipPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (nSuccessed > 0) {
                            IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTDB_SUCCESSED, null);
                            setPrefUpdateDBStep(UPDATE_STEP_REPLACE);
                            FileFunction.deleteFile(mUnzipPath);
                        } else {
                            String strText = getContext().getResources().getString(R.string.updatedb_incrementing_retry);
                            IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTDB_FAILED_RETRY, strText);
                        }
                    }
                } else {
                    // Any other mode string also ends in a retry event, with its own message.
                    String strText = getContext().getResources().getString(R.string.updatedb_incrementing_unknowmode);
                    IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTDB_FAILED_RETRY, strText);
                }
            }
        });
        thread.start();
    }

    /**
     * Deletes the SQLite rollback journal next to the given database, whose path has a "-journal"
     * suffix. A missing file and any exception are only logged.
     */
    public void deleteDBJournal(String strDBPath){
        try {
            String strPathJournal = strDBPath + "-journal";
            File file = new File(strPathJournal);
            if (file.exists() && file.isFile()) {
                boolean bRet = file.delete();
                if (UtilBase.isDebug()) {
                    LogUtil.d("deleteDBJournal:delete file=", strPathJournal, ", ret=", bRet);
                }
            } else{
                if (UtilBase.isDebug()) {
                    LogUtil.d("deleteDBJournal:delete file=", strPathJournal, ", not exist.");
                }
            }


        }catch (Exception e){
            e.printStackTrace();
            if (UtilBase.isDebug()) {
                LogUtil.d("deleteDBJournal:delete file=", strDBPath + "-journal , err=", e.getMessage());
            }
        }
    }
    /**
     * Copies to "<dest>.tmp" and deletes the destination only after the copy succeeds, so a failed
     * copy leaves the old file in place. The temporary file is then renamed over the destination.
     * On success the step is set to UPDATE_STEP_REPLACE and the source is deleted.
     */
    public boolean replaceFile(String strDestFile, String strNewFile){
        boolean bRet = false;
        if (getPrefUpdateDBStep() >= UPDATE_STEP_REPLACE){
            bRet = true;
        } else {
            String strTmpFile = strDestFile + ".tmp";
            bRet = copyFile(strNewFile, strTmpFile);
            if (bRet) {
                FileFunction.deleteFile(strDestFile);
                bRet = new File(strTmpFile).renameTo(new File(strDestFile));
            }
            if (bRet) {
                setPrefUpdateDBStep(UPDATE_STEP_REPLACE);
                FileFunction.deleteFile(strNewFile);
            }
        }
        return bRet;
    }
    /**
     * Copies in 1444-byte reads and posts MSG_UPDATEDB_INCREMENTING_DB only when the integer
     * percentage changes. Example: for a 2888-byte file whose reads each fill the buffer, it posts
     * 50 and then 100. Returns false when the source is missing or an I/O error occurs.
     */
    public boolean copyFile(String oldPath, String newPath) {
        boolean bRet = false;
        int nPrePercent = -1;
        try {
            long bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                long length2 = oldfile.length();
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    fs.write(buffer, 0, byteread);
                    int nPercent = (int)(bytesum*100.0/length2);
                    if (nPrePercent != nPercent){
                        IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTING_DB, nPercent);
                    }
                    nPrePercent = nPercent;
                }
                inStream.close();
                bRet = true;
            }
        }catch (Exception e) {
            Log.i("ERROR", "复制单个文件操作出错");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Skips the move when the step is already UPDATE_STEP_REPLACE and the destination exists.
     * Otherwise it moves the file with File.renameTo, posting 10 before the rename and 100 after a
     * successful rename. A rename that returns false leaves the step unchanged.
     */
    public boolean moveFile(String strDestFile, String strNewFile){
        boolean bRet = false;
        if (getPrefUpdateDBStep() >= UPDATE_STEP_REPLACE  && FileFunction.fileIsExists(strDestFile)){
            bRet = true;
        } else {
            try {
                IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTING_DB, 10);
                File afile =new File(strNewFile);
                if(afile.renameTo(new File(strDestFile))){
                    IncrementDB.this.postEvent(AppMessage.MSG_UPDATEDB_INCREMENTING_DB, 100);
                    bRet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bRet) {
                setPrefUpdateDBStep(UPDATE_STEP_REPLACE);
                FileFunction.deleteFile(strNewFile);
            }
        }
        return bRet;
    }

}

/*
 * Runs the SQL statements in a text file against the film database and reports progress on the
 * default EventBus. Non-empty lines are joined until isSqlLineEnd finds a complete statement,
 * which is then run through greenDAO's Database; each overload returns how many statements ran
 * without error. executeSql(Database, String) works on the given database with no transaction, and
 * executeSql2 feeds it the session database and logs the time taken in debug builds.
 * executeSql(String) opens the session itself and wraps the whole file in one transaction. Both
 * session paths need setContext to have been called first.
 */
package com.quamevan.player.updatedb.updatesql;

import android.content.Context;
import android.database.SQLException;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.DaoSession;
import com.altevia.player.db.film.FilmDBUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;

public class ExecSql {

    /**
     * Null until setContext; FilmDBUtil.getSession receives it in executeSql(String) and
     * executeSql2.
     */
    private Context mContext = null;

    public ExecSql() {
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 执行sql语句文件--没有开启事务
     */
    public int executeSql(Database db,String strPath) {
        // Statements that throw SQLException are printed and skipped, so the result can be lower
        // than the number of statements in the file.
        int nSuccessed = 0;

        File file = new File(strPath);
        BufferedReader br = null;
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            br = new BufferedReader(isr);

            // A first pass counts the non-empty lines, which is the denominator for the progress
            // percentages; the reader is then reset to the start for the pass that runs
            // statements.
            int nLineCount = 0;

            String line = "";
            br.mark((int) file.length());//加上此代码，才可使用br.reset()
            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    nLineCount++;
                }
            }
            br.reset();

            String strSql = "";
            int nCount = 0;

            long nUsed = System.currentTimeMillis();

            // Lines are appended with no separator and empty lines are dropped. For example,
            // "INSERT INTO t VALUES(1," followed by "'a');" becomes "INSERT INTO t
            // VALUES(1,'a');", which has two quotes and ends with ';', so it runs.
            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    strSql += line;
                    nCount++;

                    boolean bMatch = isSqlLineEnd(strSql);
                    if (bMatch) {
                        // A complete statement runs at once. Progress is posted only when the
                        // count reaches a multiple of 300 or the last line. For 650 lines,
                        // progress happens at the 300th, 600th and 650th non-empty line, posting
                        // 46, 92 and 100.
                        try {
                            db.execSQL(strSql);
                            nSuccessed++;
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // The buffer is cleared whether or not the statement succeeded, so a
                        // failed statement is not carried into the next one.
                        strSql = "";
                        if ((nCount % 300 == 0) || (nCount >= nLineCount)) {
                            int nPercent = (int) (nCount * 100.0f / nLineCount);
                            postEvent(AppMessage.MSG_UPDATEDB_INCREMENTING_DB, nPercent);
                        }
                    }

                }
            }
            br.close();
            isr.close();

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeQuietly(br);
        }
        return nSuccessed;
    }

    public int executeSql(String strPath) {
        int nSuccessed = 0;

        File file = new File(strPath);
        BufferedReader br = null;
        org.greenrobot.greendao.database.Database txDb = null;
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            br = new BufferedReader(isr);

            // getContext() must already have been set through setContext.
            DaoSession daoSession=FilmDBUtil.getSession(getContext());
            org.greenrobot.greendao.database.Database db = daoSession.getDatabase();
            db.beginTransaction();
            // txDb is set only after beginTransaction returns, so the finally block ends only a
            // transaction that was actually started.
            txDb = db;

            int nLineCount = 0;

            String line = "";
            br.mark((int) file.length());//加上此代码，才可使用br.reset()
            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    nLineCount++;
                }
            }
            br.reset();

            String strSql = "";
            int nCount = 0;

            long nUsed = System.currentTimeMillis();

            while ((line = br.readLine()) != null) {
                if (line.length() > 0) {
                    strSql += line;

                    boolean bMatch = isSqlLineEnd(strSql);
                    if (bMatch) {
                            try {
                                db.execSQL(strSql);
                                nSuccessed++;
                            } catch (SQLException e) {
                                // The statement is logged and skipped; the transaction keeps
                                // going, so the statements after it can still commit.
                                LogUtil.d("ExecSql->executeSql: sql= ",strSql,",err=",e.getMessage());
                                e.printStackTrace();
                            }
                            // nCount is raised after this line, so the current line is counted
                            // here as nCount + 1: the last line posts 100.
                            int nPercent = (int) ((nCount + 1) * 100.0f / nLineCount);
                            // Unlike the other overload, progress is posted after every complete
                            // statement, not only every 300 lines.
                            postEvent(AppMessage.MSG_UPDATEDB_INCREMENTING_DB, nPercent);
                            strSql = "";
                    }
                    // Every non-empty line is counted here, including lines that do not finish a
                    // statement.
                    nCount++;

                }
            }
            // This is reached only if the whole file was read. Any Throwable before it skips this
            // call, so endTransaction in the finally block rolls back every statement in the file.
            db.setTransactionSuccessful();
            br.close();
            isr.close();

        } catch (Throwable t) {
            t.printStackTrace();
            LogUtil.d("ExecSql->executeSql: err=",t.getMessage());
        } finally {
            if (txDb != null) {
                try {
                    txDb.endTransaction();
                } catch (Throwable t) {
                    t.printStackTrace();
                    LogUtil.d("ExecSql->executeSql: err=",t.getMessage());
                }
            }
            closeQuietly(br);
        }
        return nSuccessed;
    }

    /**
     * 执行单条sql语句，成功返回true
     */
    private boolean execSQL(org.greenrobot.greendao.database.Database db, String strSql) {
        boolean bRet = false;
        try {
            db.execSQL(strSql);
            bRet = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Ignores null, so it can be called whether or not the reader was opened; an IOException on
     * close is only printed.
     */
    private void closeQuietly(BufferedReader br) {
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public int executeSql2(String strPath) throws Exception {

        long nTime = 0;
        // The clock is read only in debug builds, and the elapsed time is logged only then.
        if (UtilBase.isDebug()) {
            nTime = System.currentTimeMillis();
        }

        DaoSession daoSession = FilmDBUtil.getSession(getContext());
        org.greenrobot.greendao.database.Database db = daoSession.getDatabase();

        int nSuccessed = executeSql(db, strPath);

        if (UtilBase.isDebug()) {
            long nUsed = System.currentTimeMillis() - nTime;
            LogUtil.d("IncrementDB->executeSql2:time = ", nUsed);
        }

        return nSuccessed;
    }

    /**
     * 判断sql语句是否完整
     */
    public boolean isSqlLineEnd(String strLine) {
        // A statement is complete when it ends with ';' and contains an even number of single
        // quotes, so a ';' inside quoted text does not end it. For example, "VALUES('a;" has one
        // quote and is incomplete; appending "b');" makes two quotes, so it is complete. A doubled
        // '' escape adds two quotes and keeps the count even. strLine must be non-empty, which the
        // callers guarantee by appending only non-empty lines.
        boolean bRet1 = false;
        boolean bRet2 = false;
        int nLen = strLine.length();

        //以分号;结尾
        if (strLine.charAt(nLen - 1) == ';') {

            bRet1 = true;
        }

        if (bRet1) {//查找其中'符号，sql语句的文本中可能包含此字符
            int nSymbolCount = 0;
            for (int i = 0; i < strLine.length(); i++) {
                if (strLine.charAt(i) == '\'') {
                    nSymbolCount++;
                }
            }
            if (nSymbolCount % 2 == 0) {
                bRet2 = true;
            } else {
                bRet2 = false;
            }
        }
        if (bRet1 && bRet2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 抛出事件
     */
    public void postEvent(int nMsgtype, Object oData) {

        // The percentage arrives as a boxed Integer inside the event; subscribers of
        // DownloadTaskEvent receive it on the thread their subscription asks for.
        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(nMsgtype, oData);
        EventBus.getDefault().post(downloadTaskEvent);
    }
}

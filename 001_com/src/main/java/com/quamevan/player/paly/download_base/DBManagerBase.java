/*
 * Holds a context and gives download database managers shared helpers: one process-wide greenDAO
 * session over the "WMUserDB" database, posting of download task events on the default EventBus,
 * and the current time as a formatted string or in milliseconds. The session is built once,
 * lazily, and its entity cache is cleared on every call.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.user.DaoMaster;
import com.altevia.player.db.user.DaoSession;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DBManagerBase
{

	protected static final String mDBName = "WMUserDB";
	
	protected Context mContext;
	
	public DBManagerBase(Context oContext)
	{
		mContext = oContext;
	}
	
	public Context getContext()
	{
		return mContext;
	}
	
	private static DaoSession daoSession = null;

	public static DaoSession getSession(Context context)
	{
		if (daoSession == null)
		{
			// Locks on the name constant so two first callers cannot both open the database; the
			// inner check lets the second caller reuse the session the first one built.
			synchronized(mDBName)
			{
				if (daoSession == null)
				{
					DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, mDBName);
					SQLiteDatabase db = helper.getWritableDatabase();
					DaoMaster master = new DaoMaster(db);
					daoSession = master.newSession();
					daoSession.clear();
				}
			}
		}
		else
		{
			// Later calls also clear the cached entities, so reads made after this go back to the
			// database.
			daoSession.clear();
		}
		
		return daoSession;
	}	
	
	public void postEvent(final DownloadTaskEvent e)
	{
		EventBus.getDefault().post(e);
	}
	
	public String getCurTimeString()
	{
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strTime = dateformat.format(new Date());
		return strTime;
	}
	
	public long getCurTime()
	{
		long nTime = System.currentTimeMillis();
		return nTime;
	}
}

/*
 * Turns a JSON reply holding code, message and a qq_group array of img_url, caption, startup_code
 * and memo entries into contactinfo items served by index. parse refills the list and returns how
 * many items it kept, while getCount and getItem read the list under mLock.
 */
package com.quamevan.player.common.contactus;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class contactlist {
	protected Lock					mLock 		= new ReentrantLock();
	protected int					mCode		= 0;
	protected ArrayList<contactinfo> mList		= new ArrayList<contactinfo>();
	protected String				mMessage	= "";
	
	public int parse(String strJson)
	{
		mList.clear();
		int nRet = 0;
		try {
			JSONObject json = new JSONObject(strJson);
			mCode = json.getInt("code");
			// Only code 200 reads items; any other code stores the reply's message and leaves the
			// list empty, so the return is 0.
			if( mCode == 200 ) {//请求成功
				JSONArray jsonimage = null;
				jsonimage = json.getJSONArray("qq_group");
				
				if( jsonimage != null && jsonimage.length() > 0 ) {
					for( int i=0; i<jsonimage.length(); i++) {
						JSONObject qq = (JSONObject)jsonimage.get(i);
						if( qq != null ) {
							// An entry lacking any of the four keys makes parseItem return null
							// and is skipped uncounted; for example, three entries with one
							// missing memo return 2.
							contactinfo info = parseItem(qq);
							if( info != null ) {
                                mList.add( info );
                                nRet++;
							}
						}
					}
				}
			}
			else {
				mMessage = json.getString("message");
			}
		} 
		catch (JSONException e) {
			// Unparsable text or a missing code, qq_group or message key lands here and is only
			// printed; items added before the failure stay in the list and in the count.
			e.printStackTrace();
		}
		return nRet;
	}
	
	public int getCode()
	{
		return mCode;
	}
	
	public int getCount()
	{
		mLock.lock();
		int nCount = 0;
		try{
			nCount = mList.size();
		}
		catch(Throwable e)
		{
			
		}
		mLock.unlock();
		return nCount;
	}
	
	public contactinfo getItem(int nIndex)
	{
		mLock.lock();
		contactinfo infoRet = null;
		try{
			// An index outside 0 to size - 1 gives null; for example, index 3 with 3 items returns
			// null.
			if( nIndex>=0 && nIndex < mList.size() ){
				infoRet = mList.get(nIndex);
			}
		}
		catch(Throwable e)
		{
			
		}
		mLock.unlock();
		return infoRet;
	}
	
	private contactinfo parseItem(JSONObject qq) {
		contactinfo info = null;
		if( qq != null ) {
			try{
				info					= new contactinfo();
				info.mImageUrl			= qq.getString( "img_url");
				info.mCaption			= qq.getString( "caption" );
				info.mStartup_code		= qq.getString( "startup_code" );
				info.mMemo				= qq.getString( "memo" );
			}
			catch(Exception e)
			{
			    e.printStackTrace();	
			    info = null;
			}
		}
		return info;
	}
}

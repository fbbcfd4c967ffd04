/*
 * Defines the row types for a download list and the request used to delete a task. TaskShowUIInfo
 * is one task row, and its status can be filled from a TaskCookFeedback. TaskShowUIGroup bundles
 * the TaskShowUIGroupItem rows of one film, keeps the newest item creation time and the sum of
 * item file sizes, and guards its item list with its own lock. TaskRequestDelete copies from a row
 * the fields a delete needs.
 */
package com.quamevan.player.paly.download_base;

import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadDatasBase
{
	public static class TaskShowUIInfoBase
	{
		public long mAutoId;
		public String mSource;
		public String mImgPath;
		public String mName;	
		public long mFilmAutoId	= 0;
		public String mFilmId 	= "";
		public long mCreatedTime = 0;
	}

	
	public static class TaskShowUIInfo extends TaskShowUIInfoBase
	{
		public int mTaskMode = 0;
		
		public long mSubGroupId	= 0;
		/**
		 * Defaults to -1; the provider's sort puts group items with a higher stage index first.
		 */
		public long mFilm_stage_index = -1;
		public long mStageId = 0;
		public String mInitUrl;
		public String mDownloadUrl;	
		public String mLocalUrl;	
		public String mFilm_stage_name;		
		public TaskStatus mStatus;	
		public boolean mIsPlayed = false;
		public boolean mIsOnline = false;
		
		/**
		 * mStatus must already be set, because its fields are written in place and the object is
		 * not replaced. An error code equal to XL_NO_ERROR sets status 1, and any other code sets
		 * status 3.
		 */
		public void copyValues(TaskCookFeedback feedback)
		{
			mAutoId = feedback.mAutoId;
			// For example, save path "/sdcard/dl" and file name "a.mp4" give "/sdcard/dl/a.mp4".
			mLocalUrl = new File(feedback.mSavePath, feedback.mFileName).getAbsolutePath();
			
			mStatus.mTaskId = feedback.nTaskId;
			mStatus.mErrorCode = feedback.nErrorCode;	
			
			if (feedback.nErrorCode == DownloadManagerXL.XL_NO_ERROR)
			{
				mStatus.mTaskStatus = 1;
			}
			else
			{
				mStatus.mTaskStatus = 3;
			}
		}
	}
	
	public static class TaskShowUIGroupItem extends TaskShowUIInfo
	{
		
	}
	
	public static class TaskShowUIGroup extends TaskShowUIInfoBase
	{
		/**
		 * Sum of mStatus.mFileSize over the items that addData accepted; addData is the only
		 * method here that changes it.
		 */
		private long mTotalSize = 0;
		
		public long getTotalSize()
		{
			return mTotalSize;
		}
		
		public TaskShowUIGroup(long mAutoId, String mSource, String mName, String mImgPath, long mFilmAutoId, String mFilmId)
		{
			this.mAutoId = mAutoId;
			this.mSource = mSource;
			this.mName = mName;
			this.mImgPath = mImgPath;
			this.mFilmAutoId = mFilmAutoId;
			this.mFilmId = mFilmId;
		}
		
		/**
		 * Copies only the identity fields, so mCreatedTime stays 0 until addData raises it.
		 */
		public TaskShowUIGroup(TaskShowUIInfoBase item)
		{
			this.mAutoId = item.mAutoId;
			this.mSource = item.mSource;
			this.mName = item.mName;
			this.mImgPath = item.mImgPath;
			this.mFilmAutoId = item.mFilmAutoId;
			this.mFilmId = item.mFilmId;
		}
		
		protected ArrayList<TaskShowUIGroupItem> mTaskGroups = new ArrayList<TaskShowUIGroupItem>();
		
		/**
		 * Guards the list in addData, getItem and getUnplayCount; getCount and findDataByUrl read
		 * it without the lock.
		 */
		private Lock lockTask = new ReentrantLock();
		
		public int getCount()
		{
			return mTaskGroups.size();
		}
		
		/**
		 * Returns false when an item with the same mInitUrl is already in the group. On an add, it
		 * raises the group's mCreatedTime if the item is newer and adds the item's file size; for
		 * example, items created at 100 and then 250 leave mCreatedTime at 250.
		 */
		public boolean addData(TaskShowUIGroupItem item)
		{
			lockTask.lock();
			boolean bRet = false;
			try
			{
				int nPos = findDataByUrl(item.mInitUrl);
				if (nPos < 0)
				{
					bRet = mTaskGroups.add(item);
					if(item.mCreatedTime > this.mCreatedTime)
						this.mCreatedTime = item.mCreatedTime;
					mTotalSize += item.mStatus.mFileSize;
					bRet = true;
				}
			}
			catch (Throwable e)
			{
				// errors are ignored; the result so far is returned
			}
			finally
			{
				lockTask.unlock();
			}
			return bRet;
		}
		
		/**
		 * Returns null for an index outside 0 to size-1.
		 */
		public TaskShowUIGroupItem getItem(int nIndex)
		{
			lockTask.lock();
			TaskShowUIGroupItem oRet = null;
			try
			{
				if (nIndex >= 0 && nIndex < mTaskGroups.size())
				{
					oRet = mTaskGroups.get(nIndex);
				}
			}
			catch (Throwable e)
			{
				// errors are ignored; the result so far is returned
			}
			finally
			{
				lockTask.unlock();
			}
			
			return oRet;
		}
		
		/**
		 * Takes no lock; addData calls it while holding lockTask. Returns the first match or -1.
		 */
		public int findDataByUrl(String strUrl)
		{
			int nPos = -1;
			TaskShowUIGroupItem item = null;
			for (int i = 0; i < mTaskGroups.size(); i++)
			{
				item = mTaskGroups.get(i);
				if (item.mInitUrl.equals(strUrl))
				{
					nPos = i;
					break;
				}
			}
			return nPos;
		}
		
		/**
		 * Counts the items whose mIsPlayed is false; an empty group gives 0.
		 */
		public int getUnplayCount()
		{
			lockTask.lock();
			int nCount = 0;
			try
			{
				for (int i = 0; i < mTaskGroups.size(); i++)
				{
					TaskShowUIGroupItem item = mTaskGroups.get(i);
					if (item.mIsPlayed == false)
					{
						nCount++;
					}
				}
			}
			catch (Throwable e)
			{
				// errors are ignored; the result so far is returned
			}
			finally
			{
				lockTask.unlock();
			}
			return nCount;
		}
	}
	
	public static class TaskRequestDelete
	{
		public long mAutoId;
		public String mLocalUrl;
		public long mTaskId;
		public long mFilmAutoId;
		public int 		mTaskMode;
		
		public long mStageId;
		public String mFilmName;
		public String mFilmStageName;
		
		/**
		 * Reads task.mStatus.mTaskId, so the row's status must not be null.
		 */
		public TaskRequestDelete(TaskShowUIInfo task)
		{
			mAutoId = task.mAutoId;
			mLocalUrl = task.mLocalUrl;
			mTaskId = task.mStatus.mTaskId;
			mFilmAutoId = task.mFilmAutoId;
			mTaskMode = task.mTaskMode;
			mStageId = task.mStageId;
			mFilmName = task.mName;
			mFilmStageName = task.mFilm_stage_name;
		}
		
		/**
		 * This form leaves mTaskMode at 0.
		 */
		public TaskRequestDelete(long nAutoId, long nTaskID, String strUrl, long nFilmAutoId, long nStageId, String strFilmName, String strStageName)
		{
			mAutoId = nAutoId;
			mLocalUrl = strUrl;
			mTaskId = nTaskID;
			mFilmAutoId = nFilmAutoId;
			mStageId = nStageId;
			mFilmName = strFilmName;
			mFilmStageName = strStageName;
		}
	}

}

/*
 * Keeps the ordered list of rows behind a download list, where single task rows and film groups
 * sit side by side. Group items that share a film id are gathered into one TaskShowUIGroup. Adds
 * reject a duplicate initial URL, while updates from task status, play URLs and feedback find
 * their row by auto id. Most public methods hold lockTask around the list, but the find methods
 * and sortDatasByRunning do not and rely on a caller holding it. Status updates re-sort the list,
 * and mLastSortTime limits how often updates from running tasks trigger a sort.
 */
package com.quamevan.player.paly.download_base;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadDatasProvider extends DownloadDatasBase
{
	public DownloadDatasProvider()
	{
		super();
	}	

	/**
	 * getDatas returns this live list, so any read through it bypasses lockTask.
	 */
	private ArrayList<TaskShowUIInfoBase> mDatas = new ArrayList<TaskShowUIInfoBase>();
	
	private Lock lockTask = new ReentrantLock();
	
	/**
	 * Time in milliseconds of the last sort, compared with SORT_INTERVAL to throttle re-sorting.
	 */
	private long mLastSortTime = 0;
	public ArrayList<TaskShowUIInfoBase> getDatas()
	{
		return mDatas;
	}
	
	/**
	 * Java picks the TaskShowUIInfo overload for any argument whose static type is TaskShowUIInfo
	 * or a subclass, so a group item reaches the grouping branch only when passed as
	 * TaskShowUIInfoBase. A group item joins the row whose mFilmId matches, or a new group built
	 * from the item's fields. A plain task row is added only if no task row has the same mInitUrl.
	 * Any other type returns false.
	 */
	public boolean addData(TaskShowUIInfoBase data)
	{
		lockTask.lock();
		boolean bRet = false;
		try
		{
			if (data instanceof TaskShowUIGroupItem)
			{
				TaskShowUIGroupItem task = (TaskShowUIGroupItem)data;
				int nPos = findDataByFilmId(task.mFilmId);
				if (nPos < 0)
				{
					// The group is listed before the item is added, so a duplicate-URL refusal
					// still leaves the new, empty group in the list.
					TaskShowUIGroup taskgroup = new TaskShowUIGroup(data);
					mDatas.add(taskgroup);
					bRet = taskgroup.addData(task);
				}
				else
				{
					TaskShowUIGroup taskgroup = (TaskShowUIGroup)(mDatas.get(nPos));
					bRet = taskgroup.addData(task);
				}
			}
			else if (data instanceof TaskShowUIInfo)
			{
				TaskShowUIInfo task = (TaskShowUIInfo)data;
				if (findDataByUrl(task.mInitUrl) < 0)
				{
					mDatas.add(data);
					bRet = true;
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
		return bRet;
	}
	
	/**
	 * One second, in milliseconds.
	 */
	private static final long SORT_INTERVAL = 1000;
	
	/**
	 * Adds the row flat, never into a group, unless a task row already has the same mInitUrl.
	 */
	public boolean addData(TaskShowUIInfo data)
	{
		lockTask.lock();
		
		boolean bRet = false;
		TaskShowUIInfo task = data;
		try
		{
			if (findDataByUrl(task.mInitUrl) < 0)
			{
				mDatas.add(data);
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
	 * Takes no lock, so callers hold lockTask. Group items go by higher stage index first. Tasks
	 * with status 1 come first, then the newer mCreatedTime. Groups go newest first, after all
	 * tasks.
	 */
	public void sortDatasByRunning()
	{
		Comparator<TaskShowUIInfoBase> comparator = new Comparator<TaskShowUIInfoBase>() 
		{
			@Override
			public int compare(TaskShowUIInfoBase taskBase1, TaskShowUIInfoBase taskBase2) 
			{
				int i = 0;
				
				// This check comes first because group items are also TaskShowUIInfo; a group item
				// compared with a plain task row falls to the next branch.
				if (taskBase1 instanceof TaskShowUIGroupItem
					&& taskBase2 instanceof TaskShowUIGroupItem)
				{
					TaskShowUIGroupItem task1 = (TaskShowUIGroupItem)taskBase1;
					TaskShowUIGroupItem task2 = (TaskShowUIGroupItem)taskBase2;
					
					if(task1.mFilm_stage_index != task2.mFilm_stage_index)
					{
						if (task1.mFilm_stage_index > task2.mFilm_stage_index)
						{
							i = -1;
						} 
						else if (task1.mFilm_stage_index < task2.mFilm_stage_index)
						{
							i = 1;
						}
					}
				}
				else if (taskBase1 instanceof TaskShowUIInfo
				&& taskBase2 instanceof TaskShowUIInfo)
				{
					TaskShowUIInfo task1 = (TaskShowUIInfo)taskBase1;
					TaskShowUIInfo task2 = (TaskShowUIInfo)taskBase2;

					// Only whether each status equals 1 matters here, so two running rows, or two
					// non-running rows, are ordered by creation time.
					if ((task1.mStatus.mTaskStatus == 1) == (task2.mStatus.mTaskStatus == 1))
					{
						if (task1.mCreatedTime > task2.mCreatedTime)
						{
							i = -1;
						}
						else if (task1.mCreatedTime < task2.mCreatedTime)
						{
							i = 1;
						}
					}
					else if (task1.mStatus.mTaskStatus == 1)
					{
						i = -1;
					}
					else if (task2.mStatus.mTaskStatus == 1)
					{
						i = 1;
					}
				}
				else if (taskBase1 instanceof TaskShowUIGroup
				&& taskBase2 instanceof TaskShowUIGroup)
				{
					if (taskBase1.mCreatedTime != taskBase2.mCreatedTime)
					{
						if (taskBase1.mCreatedTime > taskBase2.mCreatedTime)
						{
							i = -1;
						} 
						else if (taskBase1.mCreatedTime < taskBase2.mCreatedTime)
						{
							i = 1;
						}
					}
				}
				else if (taskBase1 instanceof TaskShowUIGroup)
				{
					i = 1;
				}
				else if (taskBase2 instanceof TaskShowUIGroup)
				{
					i = -1;
				}
				return i;
			}
		};
		
		// Collections.sort is stable, so rows that compare equal keep their current order.
		Collections.sort(mDatas, comparator);
	}
	
	/**
	 * Copies the status into the matching row's status object and returns true only when it
	 * re-sorted. nRetPos needs at least one slot; it receives the row's index found before the
	 * sort, or -1.
	 */
	public boolean updateData(TaskStatus status, final int[] nRetPos)
	{
		lockTask.lock();
		
		int nPos = -1;
		boolean bRet = false;
		try
		{
			nPos = findDataByAutoId(status.mAutoId);
			if (nPos > -1) 
			{
				TaskShowUIInfoBase taskBase = mDatas.get(nPos);
				if (taskBase instanceof TaskShowUIInfo)
				{
					TaskShowUIInfo task = (TaskShowUIInfo) taskBase;
					task.mStatus.copyValues(status);
					
					long nCurTime = System.currentTimeMillis();
					// An update with status 1 inside the interval skips the sort. For example,
					// with the last sort at 5000, a status-1 update at 5600 returns false, while
					// any other status at 5600 sorts and returns true.
					if (nCurTime - mLastSortTime < SORT_INTERVAL && status.mTaskStatus == 1)
					{
						bRet = false;
					}
					else
					{
						sortDatasByRunning();
						mLastSortTime = nCurTime;
						bRet = true;
					}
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
			// Written in finally, so the caller gets the position even when an exception was
			// caught.
			nRetPos[0] = nPos;
		}
		return bRet;
	}
	

	/**
	 * Sets the row's mLocalUrl to the play URL. Returns true whenever the auto id is found, even
	 * if the row is a group and nothing changes.
	 */
	public boolean updateData(DownloadPlayUrl url)
	{
		lockTask.lock();
		boolean bRet = false;
		try
		{
			int nPos = findDataByAutoId(url.mAutoId);
			if (nPos > -1) 
			{
				TaskShowUIInfoBase task = mDatas.get(nPos);
				if(task instanceof TaskShowUIInfo)
				{
					TaskShowUIInfo taskShow = (TaskShowUIInfo)task;
					taskShow.mLocalUrl = url.mPlayUrl;
				}
				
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
	 * Returns the index removed, or -1 when no row has that auto id.
	 */
	public int removeData(long nAutoId)
	{
		lockTask.lock();
		int nPos = -1;
		try
		{
			nPos = findDataByAutoId(nAutoId);
			if (nPos > -1) 
			{
				mDatas.remove(nPos);
			}
			else
			{
				LogUtil.d("DownloadDatasProvider->removeData:remove failed , autoid=", nAutoId);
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
		return nPos;
	}
	
	public int removeData(TaskStatus status)
	{
		return removeData(status.mAutoId);
	}
	

	
	/**
	 * Unlike updateData, this always re-sorts and resets the throttle timer. Returns false when
	 * the auto id is missing or belongs to a group.
	 */
	public boolean updateFeedback(TaskCookFeedback updateFeedback)
	{
		lockTask.lock();
		boolean bRet = false;
		try
		{
			int nPos = findDataByAutoId(updateFeedback.mAutoId);
			if (nPos > -1)
			{
				TaskShowUIInfoBase taskBase = mDatas.get(nPos);
				if (taskBase instanceof TaskShowUIInfo)
				{
					TaskShowUIInfo task = (TaskShowUIInfo)taskBase;
					task.copyValues(updateFeedback);
					mDatas.set(nPos, task);
					sortDatasByRunning();
					mLastSortTime = System.currentTimeMillis();
					bRet = true;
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
		return bRet;
	}
	
	/**
	 * A group carries the auto id of the item it was built from, so it can match here. Returns the
	 * first match or -1.
	 */
	public int findDataByAutoId(long nAutoId)
	{
		int nIndex = -1;
		for(int i = 0; i < mDatas.size(); i++)
		{
			TaskShowUIInfoBase task = mDatas.get(i);
			if (task.mAutoId == nAutoId)
			{
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}
	
	/**
	 * Checks plain task rows as well as groups, and returns the first row whose mFilmId equals the
	 * argument.
	 */
	public int findDataByFilmId(String strFilmId)
	{
		int nIndex = -1;
		for(int i = 0; i < mDatas.size(); i++)
		{
			TaskShowUIInfoBase task = mDatas.get(i);
			if (task.mFilmId.equals(strFilmId))
			{
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}
	
	/**
	 * Checks only top-level task rows; items held inside groups are not searched.
	 */
	public int findDataByUrl(String strUrl)
	{
		int nIndex = -1;
		for(int i = 0; i < mDatas.size(); i++)
		{
			TaskShowUIInfoBase taskBase = mDatas.get(i);
			if (taskBase instanceof TaskShowUIInfo)
			{
				TaskShowUIInfo task = (TaskShowUIInfo)taskBase;
				if (task.mInitUrl.equals(strUrl))
				{
					nIndex = i;
					break;
				}
			}
		}
		return nIndex;
	}
	
	public TaskShowUIInfoBase getRowData(int pos)
	{
		lockTask.lock();
		TaskShowUIInfoBase task = null;
		try
		{
			if (pos >= 0 && pos < mDatas.size())
			{
				task = mDatas.get(pos);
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
		
		return task;
	}
	
	public boolean setRowData(int pos, TaskShowUIInfoBase base)
	{
		lockTask.lock();
		boolean bRet = false;
		
		try
		{
			if(pos >= 0 && pos < mDatas.size())
			{
				mDatas.set(pos, base);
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
	 * Sorts the caller's list in place, then removes from the highest index down so earlier
	 * removals do not shift later ones; for example, [3, 1] removes 3 and then 1. There is no
	 * catch here, so an out-of-range index throws to the caller after the higher indexes are
	 * already removed.
	 */
	public void deleteData(ArrayList<Integer> DeleteIndexList)
	{
		lockTask.lock();
		try
		{
			Collections.sort(DeleteIndexList);
			for (int i = DeleteIndexList.size() - 1; i >= 0; i--)
			{
				int nIndex = DeleteIndexList.get(i).intValue();
				mDatas.remove(nIndex);
			}
		}
		finally
		{
			lockTask.unlock();
		}
	}
	
	/**
	 * Sets status 0 on each row found and logs the ids that are missing. It sorts only if at least
	 * 1000 ms have passed since the last sort, and returns whether it sorted.
	 */
	public boolean updateWaittingState(ArrayList<Long> arList)
	{
		lockTask.lock();
		boolean bret = false;
		try
		{
			for (int i = arList.size() - 1; i >= 0; i--)
			{
				int nPos = findDataByAutoId(arList.get(i));
				if (nPos > -1) 
				{
					TaskShowUIInfoBase taskBase = mDatas.get(nPos);
					if (taskBase instanceof TaskShowUIInfo)
					{
						TaskShowUIInfo task = (TaskShowUIInfo)taskBase;
						task.mStatus.mTaskStatus = 0;
						mDatas.set(nPos, task);
					}
				}
				else
				{
					LogUtil.d("updateWaittingState: autoid = ", arList.get(i)," not found.");
				}
			}
			
			long nCurTime = System.currentTimeMillis();
			if (nCurTime - mLastSortTime >= SORT_INTERVAL )
			{
				sortDatasByRunning();
				mLastSortTime = nCurTime;
				bret = true;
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
		
		return bret;
	}
	
	public int getCount()
	{
		lockTask.lock();
		int nCount = 0;
		try
		{
			nCount = mDatas.size();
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
	
	public void clear()
	{
		lockTask.lock();
		try
		{
			mDatas.clear();
		}
		finally
		{
			lockTask.unlock();
		}
	}
}

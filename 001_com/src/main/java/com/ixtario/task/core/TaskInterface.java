package com.ixtario.task.core;

import android.content.Context;

import com.ixtario.task.util.NormalTask;

/**
 * What the host's task page gives TasksInjector: its context, the page size, the base of its
 * view types, and what it does on errors and on a finished task.
 */
public interface TaskInterface {

    Context getContext();

    /**
     * Tasks per page; 0 or less takes TasksInjector.pageCount and reports the page as the "more
     * tasks" page.
     */
    int getLimit();

    /**
     * The host's first view type: the task types are this plus 1 (with a description) and plus
     * 2 (without).
     */
    int getBaseTypeIdentify();

    /**
     * @param where 0 the first page failed, 1 a later page, 2 a report (click, page or finish)
     */
    void onError(int where, int code, String msg);

    /**
     * The task was reported finished: its status is now 1.
     */
    void updateTaskStatus(NormalTask task);
}

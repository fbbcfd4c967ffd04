/*
 * Pages tasks from a remote API into list items, launches a clicked task in another app, and then
 * uses the host's pause and resume callbacks to decide whether the user stayed in that app long
 * enough before reporting it as done. A click runs onTaskClick, which records currentTask and
 * resets taskState. onPause runs startTask, which starts the timer and posts delayRunnable, and
 * below API 24 also checkRunnable. delayRunnable reaches checkIsDoingTask and then report, which
 * calls the API on a worker thread and posts the result back through reportHandler. onResume reads
 * the elapsed time and taskState to choose the outcome message, with currentTask, taskState,
 * beginTime and errDes shared under synchronized(this).
 */
package com.ixtario.task.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixtario.task.core.ImageLoader;
import com.ixtario.task.core.NodesTaskHolder;
import com.ixtario.task.core.NormalTaskHolder;
import com.ixtario.task.core.TaskError;
import com.ixtario.task.core.TaskInterface;
import com.ixtario.task.core.XPandTaskAgent;
import com.ixtario.task.ui.ColorFullToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings({"unused"})
public abstract class TasksInjector implements TaskInterface {

    // Default page size, used whenever getLimit() returns zero or less.
    public static final int pageCount = 10;
    private ImageLoader imageLoader;
    private String userAgent;
    // Both handlers use the no-argument constructor, so they bind to the looper of the thread that
    // builds this object, and posted runnables run on that thread.
    private Handler handler = new Handler();
    private Handler reportHandler = new Handler();
    // Serializes report network calls across worker threads. A second report for the same task
    // therefore sees the status already set to 1 and skips the API call.
    private ReentrantLock reportLock = new ReentrantLock();
    private TasksInjector delegate;
    // Millisecond timestamp taken when the host pauses; 0 means no timer is running, which is what
    // stopTimer checks.
    private long beginTime;
    // Task launched by the last successful click; it is cleared once onResume or
    // DelayResumeCheckFailed settles the outcome.
    private NormalTask currentTask;
    private boolean paused;
    // Page number of the last load that returned non-null data; loadMore asks for this value plus
    // one.
    private int pageNum;
    // Holds one of the STATE_ constants, or STATE_REPORT_FAILED plus the server's error code after
    // a failed report.
    private AtomicInteger taskState = new AtomicInteger(0);
    private String errDes = "";

    // userAgent stays null when getContext() returns null here, and that null is then passed to
    // every task-list request.
    public TasksInjector(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        if (getContext() != null) {
            userAgent = Util.getUserAgent(getContext());
        }
    }

    public TasksInjector getDelegate() {
        return delegate == null ? this : delegate;
    }

    /**
     * 首次初始化任务(调用后会重置所有分页信息)
     */
    public final Pair<Integer, TaskListResponse> refresh() {
        // Asks for page 0; a successful load stores that page number, so later loadMore calls
        // continue from page 1.
        return loadTasks(getLimit() > 0 ? getLimit() : pageCount, 0);
    }

    /**
     * 加载更多数据
     */
    public final Pair<Integer, TaskListResponse> loadMore() {
        // Unlike loadTasks, a result with no response is turned into null, so a caller sees either
        // null or a pair that carries a list.
        Pair<Integer, TaskListResponse> pair = loadTasks(getLimit() > 0 ? getLimit() : pageCount, pageNum + 1);
        return pair.second != null ? pair : null;
    }

    /**
     * @return 0. 加载成功，还有更多数据 1. 加载失败或无数据 2. 加载到了最后一页（无更多数据）
     */
    public final Pair<Integer, TaskListResponse> loadTasks(int limit, int pageNum) {
        // Locks this instance for the whole network call, so concurrent refresh and loadMore calls
        // run one at a time and pageNum is updated consistently. Other synchronized blocks on this
        // object wait meanwhile.
        synchronized (this) {
            // Token and user id are read from shared preferences on every call, with "" and 0 as
            // defaults.
            Pair<TaskError, TaskListResponse> api = ApiHelper.getTasks(SpUtil.instance("XPAND_TASK").getData(XPandTaskAgent.getAppContext(), "SP_USER_TOKEN", ""), SpUtil.instance("XPAND_TASK").getData(XPandTaskAgent.getAppContext(), "SP_USER_SDK_USR_IID", 0L).longValue(), userAgent, pageNum, limit);
            TaskListResponse response = api.second;
            int state = 1;
            // Error branch: fires only when a response object exists and either the transport code
            // or the response code is non-zero. The transport error takes priority, and onError
            // gets 0 for the first page and 1 for later pages.
            if (response != null &&
                    (api.first.code != 0 || response.getCode() != 0)) {
                if (api.first.code != 0) {
                    onError(pageNum != 0 ? 1 : 0, api.first.code, api.first.msg);
                } else {
                    onError(pageNum != 0 ? 1 : 0, response.getCode(), "");
                }
                return new Pair<>(1, null);
            } else {
                // A null response returns failure without calling onError.
                if (response == null) {
                    return new Pair<>(1, null);
                }
                // Missing data becomes an empty list, state stays 1, and pageNum is not advanced.
                if (response.getData() == null) {
                    response.setData(new ArrayList<>());
                } else {
                    this.pageNum = pageNum;
                    // State is computed from the unfiltered count. With limit 10, 10 items give 0
                    // (more pages), 4 items give 2 (last page), and 0 items give 1.
                    state = response.getData().size() >= limit ? 0 : (0 != response.getData().size() ? 2 : 1);
                    // Filtering runs after the state is chosen, so 10 items of which 3 are
                    // filtered out still report state 0 while only 7 are returned.
                    response.setData(XPandTaskAgent.isFilterNotInstalled() ? filteredNotInstalledTasks(response.getData()) : response.getData());
                }
                return new Pair<>(state, response);
            }
        }
    }

    // Keeps every type 1 task and keeps other tasks only when their package appears in the
    // installed-package list; the source list is left unchanged.
    public final List<NormalTask> filteredNotInstalledTasks(List<NormalTask> source) {
        List<String> installedPackages = Util.getInstalledPackages(XPandTaskAgent.getAppContext());
        List<NormalTask> filter = new ArrayList<>();
        for (NormalTask task : source) {
            if (task.getTasktype() == 1 || installedPackages.contains(task.getPackageName())) {
                filter.add(task);
            }
        }
        return filter;
    }

    // View type is the base id plus the layout type plus 1 when the description is non-empty, or
    // plus 2 when it is empty. For example, base 100 with layout type 0 gives 101 with a
    // description and 102 without.
    public final int getType(@NonNull NormalTask task) {
        if (Util.isEmpty(task.getDes())) {
            return getBaseTypeIdentify() + task.getLayoutType() + 2;
        } else {
            return getBaseTypeIdentify() + task.getLayoutType() + 1;
        }
    }

    // Only base+1 maps to the layout with a description; every other type, including any non-zero
    // layout type, gets the layout without one.
    public final int getLayout(int type) {
        if (type == getBaseTypeIdentify() + 1) {
            return XPandTaskAgent.getXpand_item_normal_task();
        } else {
            return XPandTaskAgent.getXpand_item_normal_task_no_des();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    @NonNull
    public final NormalTaskHolder createViewHolder(@NonNull ViewGroup viewGroup, int type) {
        NormalTaskHolder viewHolder;
        // Same split as getLayout: base+1 gets a NormalTaskHolder, and any other type gets a
        // NodesTaskHolder.
        if (type == getBaseTypeIdentify() + 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(getLayout(type), viewGroup, false);
            viewHolder = new NormalTaskHolder(v, imageLoader);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(getLayout(type), viewGroup, false);
            viewHolder = new NodesTaskHolder(v, imageLoader);
        }

        return viewHolder;
    }

    public final void bindViewHolder(@NonNull NormalTaskHolder holder, @NonNull NormalTask task) {
        holder.bind(task);
        // A fresh listener is attached on every bind, so the click-throttle state starts over each
        // time the row is rebound.
        holder.itemView.setOnClickListener(new TaskClickListener(task));
    }

    // Throttles clicks per row. lastClickTime starts at construction and delay starts at 0, so the
    // first click goes through, and later clicks within 800 ms are ignored.
    private class TaskClickListener implements View.OnClickListener {
        private NormalTask task;
        private long lastClickTime = System.currentTimeMillis();
        private int delay = 0;

        public TaskClickListener(NormalTask task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            // A non-zero status means the task is already finished, so only a toast is shown.
            if (task.getStatus() != 0) {
                ColorFullToast.showToast(getContext(), task.getTaskname() + "任务已完成，可以试试其他任务！", false, Toast.LENGTH_SHORT, 0);
                return;
            }
            // From API N onward, a click is diverted to the permission dialog while
            // MyProcessManager.missCheckTopPermission returns true. That version check also
            // satisfies the dialog's LOLLIPOP requirement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (MyProcessManager.missCheckTopPermission(getContext())) {
                    showPermissionDialog(v.getContext());
                    return;
                }
            }
            // The time check is repeated inside the lock, so two near-simultaneous clicks on the
            // same listener report and launch only once.
            if ((System.currentTimeMillis() - lastClickTime > delay)) {
                synchronized (this) {
                    if ((System.currentTimeMillis() - lastClickTime > delay)) {
                        lastClickTime = System.currentTimeMillis();
                        delay = 800;
                        reportClick(task);
                        onTaskClick(v, task);
                    }
                }
            }
        }
    }

    // Type 1 needs the hard-coded package installed and records the task before launching. Type 2
    // records the task only after openApp succeeds. Any other type does nothing.
    public final void onTaskClick(View v, @NonNull NormalTask task) {
        switch (task.getTasktype()) {
            case 1:
                if (!Util.isInstalled(v.getContext(), "com.tencent.mm")) {
                    Toast.makeText(v.getContext(), "手机尚未安装微信，无法进行小程序任务，请安装后重试！", Toast.LENGTH_SHORT).show();
                    break;
                }
                synchronized (this) {
                    currentTask = task;
                    errDes = "";
                    taskState.set(STATE_NONE);
                }
                Util.openWeiXinSApp(v.getContext(), task.getTaskiid() + "", task.getAppid(), task.getOrginid(), task.getJumppath());
                return;
            case 2:
                if (Util.openApp(v.getContext(), task.getDeeplink())) {
                    synchronized (this) {
                        currentTask = task;
                        errDes = "";
                        taskState.set(STATE_NONE);
                    }
                    return;
                } else {
                    Toast.makeText(v.getContext(), "抱歉未能打开对应的应用！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    // Called from onPause. The timer always starts, but timing checks are scheduled only for a
    // current task with a positive useTime.
    public final void startTask() {
        startTimer();
        synchronized (this) {
            if (currentTask != null && currentTask.getUseTime() > 0) {
                XPandLog.d("startTask: ", currentTask.getTaskname());
                handler.removeCallbacks(delayRunnable);
                // The final check fires useTime seconds plus 2 s after leaving; for example,
                // useTime 30 gives 32000 ms.
                handler.postDelayed(delayRunnable, currentTask.getUseTime() * 1000 + 2000);
                if (currentTask.getUseTime() > 10) {
                    // Math.random() is in [0,1), so abs(0.5 - r) is in [0,0.5] and the ratio falls
                    // in [0.4,0.9]. For useTime 30 the spot check lands between 15000 and 30000
                    // ms.
                    double ratio = 0.9 - Math.abs(0.5 - Math.random());
                    handler.removeCallbacks(checkRunnable);
                    long checkDelay = (long) (currentTask.getUseTime() * 1000 * ratio) + 3000;
                    checkRunnable.setDelayTime(checkDelay);
                    // The spot-check delay is always stored, but the runnable is only posted below
                    // API 24.
                    if (Build.VERSION.SDK_INT < 24) {
                        handler.postDelayed(checkRunnable, checkDelay);
                    }
                }
                if (XPandTaskAgent.isDebug())
                    Toast.makeText(getContext(), "[DEBUG] Task started", Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void startTimer() {
        synchronized (this) {
            beginTime = System.currentTimeMillis();
        }
    }

    // Returns the elapsed milliseconds and resets beginTime, so a second call without a new
    // startTimer returns 0.
    public final long stopTimer() {
        synchronized (this) {
            long diff = 0;
            if (beginTime > 0) {
                diff = System.currentTimeMillis() - beginTime;
                beginTime = 0;
            }
            return diff;
        }
    }

    // Fire-and-forget click report on a new thread. onError for code 6 therefore runs on that
    // worker thread.
    private void reportClick(NormalTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pair<TaskError, Map> pair = ApiHelper.reportClick(task.getTaskiid(), getToken(), getSdkUId());
                if (pair.second != null && pair.second.containsKey("c")) {
                    Object c = pair.second.get("c");
                    if (c != null) {
                        // The code is parsed through Double, so a value whose text reads "6.0"
                        // still becomes 6.
                        int code = Double.valueOf(c.toString()).intValue();
                        switch (code) {
                            case 6: // 身份过期
                                onError(2, code, "身份过期");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }).start();
    }

    // Sent on every onResume; the endpoint depends on whether getLimit() is positive.
    private void reportPageLoaded() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pair<TaskError, Map> pair;
                if (getLimit() <= 0) {
                    pair = ApiHelper.reportMorePageLoaded(getToken(), getSdkUId());
                } else {
                    pair = ApiHelper.reportLimitPageLoaded(getToken(), getSdkUId());
                }
                if (pair.second != null && pair.second.containsKey("c")) {
                    Object c = pair.second.get("c");
                    if (c != null) {
                        int code = Double.valueOf(c.toString()).intValue();
                        switch (code) {
                            case 6: // 身份过期
                                onError(2, code, "身份过期");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }).start();
    }

    public String getToken() {
        return SpUtil.instance("XPAND_TASK").getData(XPandTaskAgent.getAppContext(), "SP_USER_TOKEN", "");
    }


    public Long getSdkUId() {
        return SpUtil.instance("XPAND_TASK").getData(XPandTaskAgent.getAppContext(), "SP_USER_SDK_USR_IID", 0L);
    }


    // A failed report is encoded as STATE_REPORT_FAILED plus the server code, so code 3 becomes
    // 10003, and onResume subtracts 10000 to recover it.
    private static final int STATE_NONE = 0;
    private static final int STATE_DONE = 1;
    private static final int STATE_INTERRUPTED = 2;
    private static final int STATE_LEAVE_EARLIER = 3;
    private static final int STATE_REPORTING = 4; // 上报中
    private static final int STATE_REPORT_FAILED = 10000; // 上报失败

    // Proceeds only from STATE_NONE and moves to STATE_REPORTING at once, so repeated calls for
    // the same launch are ignored until the state is reset.
    private final void report(NormalTask task, boolean warn) {
        XPandLog.d("report: ", task.getTaskname(), task.getUseTime());
        synchronized (this) {
            if (taskState.get() == STATE_NONE) {
                taskState.set(STATE_REPORTING);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String token = getToken();
                        Long sdkUId = getSdkUId();
                        reportLock.lock();
                        try {
                            // Checked under reportLock, so a task already marked complete by an
                            // earlier report is not sent again.
                            if (task.getStatus() == 0) {
                                Pair<Integer, String> re = ApiHelper.report(task.getTaskiid(), token, sdkUId);
                                int code = re.first;
                                String msg = re.second;
                                XPandLog.d("report ret: ", task.getTaskname(), code);
                                if (code == 0) {
                                    // Status is set on the worker thread, while updateTaskStatus
                                    // and the move to STATE_DONE run later on reportHandler's
                                    // thread.
                                    task.setStatus(1);
                                    reportHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateTaskStatus(task);
                                            synchronized (TasksInjector.this) {
                                                taskState.set(STATE_DONE);
                                                // When warn is false (the checkIsDoingTask path), no
                                                // toast is shown here; onResume shows the success
                                                // toast when it later finds STATE_DONE.
                                                if (warn) showSucceedToast(task);
                                            }
                                        }
                                    });
                                } else {
                                    synchronized (TasksInjector.this) {
                                        // The failure state is stored even when warn is false, so
                                        // onResume can still report the code.
                                        taskState.set(STATE_REPORT_FAILED + code);
                                        XPandLog.d("上报失败：", code);
                                        if (warn)
                                            reportHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onError(2, code, msg);
                                                    Toast.makeText(XPandTaskAgent.getAppContext(), "[code: " + code + "]任务失败！", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception leaves taskState at STATE_REPORTING, which onResume's
                            // switch treats as no outcome.
                            XPandLog.e(e);
                        } finally {
                            // Released in finally so a failed call cannot block later reports.
                            reportLock.unlock();
                        }
                    }
                }).start();
            }
        }
    }

    private void showSucceedToast(NormalTask task) {
        ColorFullToast.showToast(getContext(), "恭喜完成" + task.getTaskname() + "任务: +" + task.getAward() + "金币", false, 0, 0);
    }

    // Final check after the wait. Type 1 tasks are checked against the hard-coded package and
    // others against their own package, with useTime*1000+3000 ms passed to isTopApp.
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentTask == null) return;
            NormalTask task = currentTask;
            checkIsDoingTask(task.getTasktype() == 1 ? "com.tencent.mm" : task.getPackageName(), task, task.getUseTime() * 1000 + 3000);
        }
    };

    private CheckRunnable checkRunnable = new CheckRunnable();

    // Mid-task spot check. When the target package is not reported as top, both pending runnables
    // are cancelled and the state becomes STATE_INTERRUPTED, so no report is sent for this launch.
    private class CheckRunnable implements Runnable {
        long delayTime = 0;

        public void setDelayTime(long delayTime) {
            // Stores the delay plus 1 ms; for example, 20000 becomes 20001.
            this.delayTime = delayTime + 1; // 最小误差
        }

        @Override
        public void run() {
            if (currentTask == null) return;
            NormalTask task = currentTask;
            if (task.getTasktype() == 1) { // 微信小程序
                if (!MyProcessManager.isTopApp(XPandTaskAgent.getAppContext(), "com.tencent.mm", delayTime)) {
                    handler.removeCallbacks(delayRunnable);
                    handler.removeCallbacks(checkRunnable);
                    synchronized (TasksInjector.this) {
                        taskState.set(STATE_INTERRUPTED);
                        XPandLog.d("任务被中断，请重新开始");
                    }
                }
            } else {
                if (!MyProcessManager.isTopApp(XPandTaskAgent.getAppContext(), task.getPackageName(), delayTime)) {
                    handler.removeCallbacks(delayRunnable);
                    handler.removeCallbacks(checkRunnable);
                    synchronized (TasksInjector.this) {
                        taskState.set(STATE_INTERRUPTED);
                        XPandLog.d("任务被中断，请重新开始");
                    }
                }
            }
        }
    }

    public void onStart() {
    }

    // Runs the page-loaded report on every resume, then settles the outcome for the task launched
    // before the pause.
    public void onResume() {
        reportPageLoaded();
        NormalTask task = currentTask;
        XPandLog.d("onResume");
        paused = false;
        if (task != null) {
            // Tasks with zero useTime need no timing and are reported right away with toasts
            // enabled.
            if (task.getStatus() == 0 && task.getUseTime() == 0) { // 普通上报（非任务）
                synchronized (this) {
                    // Re-checked under the lock so only one path clears currentTask and reports.
                    if (currentTask == null) return;
                    currentTask = null;
                }
                XPandLog.d("onResume task: ", task.getTaskname(), " 0 time");
                report(task, true);
                return;
            }
            long diff = stopTimer();
            // Compares time away with the required time. With useTime 30, 31000 ms away settles
            // the outcome now, while 29000 ms defers to DelayResumeCheckFailed.
            if (diff > task.getUseTime() * 1000) {
                synchronized (this) {
                    if (currentTask == null) return;
                    currentTask = null;
                }
                XPandLog.d("onResume task: ", task.getTaskname(), task.getUseTime(), diff, taskState.get());
                // Cancels the final check so it cannot report after the outcome is settled.
                handler.removeCallbacks(delayRunnable);
                switch (taskState.get()) {
                    case STATE_NONE:
                        // STATE_NONE and STATE_REPORTING show nothing here.
                        break;
                    case STATE_DONE:
                        showSucceedToast(task);
                        break;
                    case STATE_INTERRUPTED:
                        Toast.makeText(XPandTaskAgent.getAppContext(), task.getTaskname() + "任务被中断，请重新开始！", Toast.LENGTH_LONG).show();
                        break;
                    case STATE_LEAVE_EARLIER:
                        // Tasks of 5 s or more that left early fail. Shorter ones reset the state
                        // and are reported anyway.
                        if (task.getUseTime() >= 5) { // 5秒以下的任务不做强制等待
                            Toast.makeText(XPandTaskAgent.getAppContext(), "未达到" + task.getTaskname() + "任务指定的时长，任务失败！", Toast.LENGTH_LONG).show();
                        } else {
                            errDes = "";
                            taskState.set(STATE_NONE);
                            report(task, true);
                        }
                        break;
                }
                // Runs after the switch, so a failure stored by report shows its decoded code; for
                // example, 10003 gives code 3.
                if (taskState.get() > STATE_REPORT_FAILED) {
                    onError(2, taskState.get() - STATE_REPORT_FAILED, errDes);
                    Toast.makeText(XPandTaskAgent.getAppContext(), "[CODE:" + (taskState.get() - STATE_REPORT_FAILED) + "]任务失败！", Toast.LENGTH_LONG).show();
                }
            } else {
                XPandLog.d("onResume delay check failed: ", task.getTaskname(), task.getUseTime(), diff, taskState.get());
                // Waits 2 s before declaring failure, so a quick return followed by another pause
                // does not count.
                handler.postDelayed(new DelayResumeCheckFailed(task), 2000);
            }
        }
    }

    // Fails the task only if it is still the current task and the host has not paused again within
    // the 2 s.
    private class DelayResumeCheckFailed implements Runnable {
        private NormalTask task = null;

        public DelayResumeCheckFailed(NormalTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            XPandLog.d("onResume delay check failed: ", task.getTaskname(), task.getUseTime(), taskState.get(), paused);
            if (task == currentTask && !paused) {
                synchronized (this) {
                    if (currentTask == null) return;
                    currentTask = null;
                }
                Toast.makeText(XPandTaskAgent.getAppContext(), "未达到" + task.getTaskname() + "任务指定的时长，任务失败！", Toast.LENGTH_LONG).show();
                handler.removeCallbacks(delayRunnable);
            }
        }
    }

    // Leaving the host page is what starts timing the launched task.
    public void onPause() {
        XPandLog.d("onPause");
        synchronized (this) {
            paused = true;
        }
        startTask();
    }

    public void onStop() {
    }

    // If the target is still on top, the task is reported without toasts. Otherwise
    // STATE_LEAVE_EARLIER is left for onResume to act on.
    private void checkIsDoingTask(String pkg, NormalTask task, long ms) {
        if (MyProcessManager.isTopApp(XPandTaskAgent.getAppContext(), pkg, ms)) {
            XPandLog.d(task.getTaskname(), " is executing");
            report(task, false);
        } else {
            synchronized (this) {
                taskState.set(STATE_LEAVE_EARLIER);
                XPandLog.d(task.getTaskname() + ": 未达到指定的时长，任务失败！");
            }
        }
    }

    // Builds a message that colours the settings word and the app label. The span offsets are
    // computed from the lengths of the text pieces appended before each one.
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showPermissionDialog(Context context) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
        builder2.setTitle("权限申请！");
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        // The app label comes from the application's labelRes string resource.
        String packName = context.getString(context.getApplicationInfo().labelRes);
        spanStr.append("为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“");
        spanStr.append("去设置");
        spanStr.append("”，找到应用-");
        spanStr.append(packName);
        spanStr.append("，设置为开启");
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#f04649")),
                "为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“".length(),
                "为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“".length()
                        + "去设置".length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#f04649")),
                "为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“".length()
                        + "去设置".length() + "”，找到应用-".length(),
                "为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“".length()
                        + "去设置".length() + "”，找到应用-".length() + packName.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder2.setMessage(spanStr);
        // The positive button opens the usage settings screen; the negative button only dismisses
        // the dialog.
        builder2.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface p1, int p2) {
                //跳转到使用情况访问界面
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MyProcessManager.openCheckTopSettings(XPandTaskAgent.getAppContext());
                }
            }
        });
        builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface p1, int p2) {
                p1.dismiss();
            }
        });
        builder2.create().show();
    }

    // Ignores its arguments and always returns null.
    public Object doSomeThing(String name, Object... args) {
        return null;
    }
}

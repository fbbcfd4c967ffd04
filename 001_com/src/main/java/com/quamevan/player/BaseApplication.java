/*
 * Records the application context at startup and starts ad state setup on a background thread.
 * Keeps a weakly referenced list of open activities that callers add to and remove from. exit
 * finishes every tracked activity, closes the ad controller and logging, and kills the process
 * after a 500 ms timer. Uncaught exceptions are reported and, outside debug builds, lead to that
 * exit. restart schedules a relaunch alarm but skips it on every second consecutive call, using a
 * flag in shared preferences.
 */
package com.quamevan.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.ad.util.AdManager;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BaseApplication extends Application implements Thread.UncaughtExceptionHandler,BaseApplicationInterface{

    private static final String TAG = "BaseApplication";

    /**
     * Weak references keep the list from holding activities alive. Entries whose activity has been
     * collected stay until exit clears the list, because removeActivity only matches live
     * activities.
     */
    static private List<WeakReference<Activity>> wmsActivityList = new ArrayList<>();
    public static Context appContext;
    public static LeakWatcher leakWatcher;
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        initAdvertiseState();
    }

    private void initAdvertiseState() {
        // Runs AdManager.initAdState off the main thread so onCreate returns without waiting for
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdManager.initAdState();
            }
        }).start();
    }


    static public void addActivity(Activity activity) {
        for(WeakReference<Activity> item : wmsActivityList) {
            // Compared by identity, so adding the same activity twice leaves one entry.
            if (item != null && item.get() != null && item.get() == activity) {
                return;
            }
        }
        wmsActivityList.add(new WeakReference<Activity>(activity));
    }

    static public void removeActivity(Activity activity) {
        for(WeakReference<Activity> item : wmsActivityList) {
           if (item != null && item.get() != null && item.get() == activity) {
               // Returning straight after the remove keeps the for-each iterator from advancing
               // over the changed list, which would throw ConcurrentModificationException.
               wmsActivityList.remove(item);
               return;
           }
       }
    }

    static public void exit() {
        AdBaseController.Companion.exit();
        for(WeakReference<Activity> item : wmsActivityList) {
            if (item != null && item.get() != null) {
                item.get().finish();
            }
        }
        wmsActivityList.clear();
        LogUtil.exit();
        // The timer fires 500 ms later on an RxJava scheduler thread, after the finish calls above
        // have been issued.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        MobclickAgent.reportError(appContext,e);
        LogUtil.e(e);
        if (!UtilBase.isDebug())
            exit();
    }


    static public void restart() {
        if (appContext != null) {
            LogUtil.d("App restart");
            // The CrashTimes flag alternates between calls. The first call stores 1 and schedules
            // a relaunch. The next finds 1, deletes the key and schedules nothing. The third
            // schedules again.
            if (SharedPreferencesUtil.instance("CrashRestart").getData(appContext,"CrashTimes",0) > 0) {
                SharedPreferencesUtil.instance("CrashRestart").removeKey(appContext,"CrashTimes");
            } else {
                SharedPreferencesUtil.instance("CrashRestart").saveData(appContext,"CrashTimes",1);
                Intent restartIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                // FLAG_CANCEL_CURRENT replaces any pending relaunch intent. Targeting Android 12 and
                // later, a PendingIntent must say whether it is mutable.
                PendingIntent intent = PendingIntent.getActivity(appContext,0,restartIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                AlarmManager manager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                // The RTC alarm fires 500 ms from now by wall-clock time and opens the package's
                // launch intent.
                manager.set(AlarmManager.RTC,System.currentTimeMillis()+500,intent);
            }
        }
    }

    @Override
    public void _addActivity(Activity activity) {
        addActivity(activity);
    }

    @Override
    public void _removeActivity(Activity activity) {
        removeActivity(activity);
    }

    public static void watch(Object object) {
        // Does nothing until setLeakWatcher supplies a watcher, and ignores null objects.
        if (leakWatcher != null && object != null) {
            leakWatcher.watch(object);
        }
    }

    public static void setLeakWatcher(LeakWatcher watcher) {
        leakWatcher = watcher;
    }
}

package com.quamevan.player;

import android.os.Handler;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app as the tests run it (robolectric.properties): all of SuperPlayerAPP, except that a
 * crash on a background thread is printed instead of ending the test JVM, which the tests share.
 */
public class TestSuperPlayerAPP extends SuperPlayerAPP {

    @Override
    public void onCreate() {
        wakeMainPoster();
        super.onCreate();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        System.err.println("[uncaught in " + t.getName() + "]");
        e.printStackTrace();
    }

    /**
     * EventBus hands events to main-thread subscribers one message at a time on the main looper;
     * when Robolectric drops that message at the end of an earlier test, the poster stays busy
     * and no main-thread subscriber hears anything again. Each test's app frees it.
     */
    public static void wakeMainPoster() {
        try {
            Field field = EventBus.class.getDeclaredField("mainThreadPoster");
            field.setAccessible(true);
            Handler poster = (Handler) field.get(EventBus.getDefault());
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            synchronized (poster) {
                if (active.getBoolean(poster) && !poster.hasMessages(0)) {
                    active.setBoolean(poster, false);
                    poster.sendMessage(poster.obtainMessage());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.quamevan.player;

/**
 * The application named in the manifest. It handles the crashes of every thread itself.
 */
public class SuperPlayerAPP extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}

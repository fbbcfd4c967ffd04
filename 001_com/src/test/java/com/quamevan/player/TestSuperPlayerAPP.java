package com.quamevan.player;

/**
 * The app as the tests run it (robolectric.properties): all of SuperPlayerAPP, except that a
 * crash on a background thread is printed instead of ending the test JVM, which the tests share.
 */
public class TestSuperPlayerAPP extends SuperPlayerAPP {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        System.err.println("[uncaught in " + t.getName() + "]");
        e.printStackTrace();
    }
}

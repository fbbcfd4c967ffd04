package com.ixtario.ul;

/**
 * Where the SDK's log lines go (XPandLog.setLogInterface, XPandTaskAgent.setLog): the default
 * writes to Logcat, a host may send them to its own logger.
 */
public interface LogInterface {

    void d(String tag, String msg);

    void e(String tag, String msg, Throwable e);
}

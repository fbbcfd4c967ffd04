package com.ixtario.ad.core;

/**
 * Why an ad failed: the server's code with its message, or one of the SDK's own codes (1002 the
 * deeplink's app is missing, 1003 binding failed, 1004 a missing argument, 1005 no ad returned).
 */
public class XPandErr {
    public final int code;
    public final String msg;

    public XPandErr(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "XPandErr{code=" + code + ", msg=" + msg + "}";
    }
}

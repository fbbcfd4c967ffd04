package com.quamevan.player.common.download;

/**
 * The value a helper returns, null when it failed.
 */
public class FunctionReturnObject {
    public Object mRetValue;
}

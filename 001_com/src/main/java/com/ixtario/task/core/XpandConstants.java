/*
 * Holds the preferences file name and the keys for the saved login token and id.
 */
package com.ixtario.task.core;

/**
 * 常量表
 */

public class XpandConstants {
    public static final String XPAND_TASK = "XPAND_TASK";
    public static final String SP_USER_TOKEN = "SP_USER_TOKEN";
    public static final String SP_USER_SDK_USR_IID = "SP_USER_SDK_USR_IID";
}

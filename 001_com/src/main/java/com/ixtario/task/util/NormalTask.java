package com.ixtario.task.util;

/**
 * One task of the list. tasktype 1 is a WeChat mini program (appid, orginid, jumppath), 2 an app
 * opened by its deeplink (packageName); useTime is the seconds to spend in it (0: opening it is
 * enough), award the coins it pays, status 1 once done. layoutType shifts its view type.
 */
public class NormalTask {
    private long taskiid;
    private String taskname;
    private String des;
    private String icon;
    private int tasktype;
    private String appid;
    private String orginid;
    private String jumppath;
    private String deeplink;
    private String packageName;
    private int useTime;
    private int award;
    private int status;
    private int layoutType;

    public long getTaskiid() {
        return taskiid;
    }

    public String getTaskname() {
        return taskname;
    }

    public String getDes() {
        return des;
    }

    public String getIcon() {
        return icon;
    }

    public int getTasktype() {
        return tasktype;
    }

    public String getAppid() {
        return appid;
    }

    public String getOrginid() {
        return orginid;
    }

    public String getJumppath() {
        return jumppath;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUseTime() {
        return useTime;
    }

    public int getAward() {
        return award;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLayoutType() {
        return layoutType;
    }
}

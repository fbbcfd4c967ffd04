package com.quamevan.player.common.plugins;

import java.util.ArrayList;

/**
 * A film page parsed for playing: code 0 with one entry per quality, or a non-zero code with the
 * error. extra, when a HashMap, holds the "heads" and "tails" offsets (PlayVideoEventBase).
 */
public class NewVideoInfo {
    private int code = 0;
    private String error;
    private Object extra;
    private int groupFlag = 0;
    private ArrayList<NewVideoInfoResult> result = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Object getExtra() {
        return extra;
    }

    public int getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(int groupFlag) {
        this.groupFlag = groupFlag;
    }

    public ArrayList<NewVideoInfoResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<NewVideoInfoResult> result) {
        this.result = result;
    }
}

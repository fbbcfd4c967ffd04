package com.quamevan.player.common.plugins;

import java.util.ArrayList;

/**
 * What an extractor makes of a film page: code 0 (or a VideoCode) with the error text, and one
 * result per stream found.
 */
public class VideoInfo {
    private int code = 0;
    private String error;
    private ArrayList<VideoInfoResult> result = new ArrayList<>();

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

    public ArrayList<VideoInfoResult> getResult() {
        return result;
    }
}

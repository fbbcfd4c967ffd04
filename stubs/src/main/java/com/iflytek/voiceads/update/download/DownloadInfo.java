// Stand-in for an iFLYTEK download record (com.iflytek.voiceads.update.download.DownloadInfo).
package com.iflytek.voiceads.update.download;

public class DownloadInfo {
    private long id;
    private String url;
    private String filePath;
    private int status;
    private int type;
    private long totleBytes;
    private boolean visibility;
    private boolean foreground;

    public DownloadInfo(long id, String url, String filePath, int type) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public long getTotleBytes() {
        return totleBytes;
    }

    public void setTotleBytes(long totleBytes) {
        this.totleBytes = totleBytes;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}

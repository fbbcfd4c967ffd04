// Stand-in for the Xunlei download library's com.xunlei.downloadlib.parameter.GetTaskId: the id
// that XLDownloadManager.createTask hands back.
package com.xunlei.downloadlib.parameter;

public class GetTaskId {
    public long mTaskId;

    public GetTaskId() {
    }
}

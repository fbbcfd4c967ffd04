// Stand-in for the Xunlei download library's task parameters: what XLDownloadManager.createTask
// needs to make an http(s) task. mCreateMode 1 keeps mFileName; 0 lets the library name the file
// and write the name back into mFileName.
package com.xunlei.downloadlib.parameter;

import java.util.Map;

public class TaskParam {
    public String mUrl;
    public String mFilePath;
    public String mFileName;
    public int mCreateMode;
    public Map<?, ?> mHeaders;

    public TaskParam() {
    }
}

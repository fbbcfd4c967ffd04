// Stand-in for the Xunlei download library's
// com.xunlei.downloadlib.parameter.GetDownloadLibVersion: the library version, filled in by
// XLDownloadManager.getDownloadLibVersion.
package com.xunlei.downloadlib.parameter;

public class GetDownloadLibVersion {
    public String mVersion;

    public GetDownloadLibVersion() {
    }
}

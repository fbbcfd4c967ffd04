// Stand-in for the Xunlei download library's
// com.xunlei.downloadlib.parameter.GetDownloadLibVersion: the library version, filled in by the
// download manager (the app's, written apart).
package com.xunlei.downloadlib.parameter;

public class GetDownloadLibVersion {
    public String mVersion;

    public GetDownloadLibVersion() {
    }
}

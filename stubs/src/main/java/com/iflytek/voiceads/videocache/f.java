// Stand-in for the iFLYTEK SDK's video cache (com.iflytek.voiceads.videocache.f, a name the SDK's
// obfuscation gave): new f.a(context).a(dir).a() builds it; a(url) gives the address to play,
// here the source itself (the stand-in player downloads nothing).
package com.iflytek.voiceads.videocache;

import android.content.Context;

import java.io.File;

public class f {

    private final File dir;

    private f(File dir) {
        this.dir = dir;
    }

    public String a(String url) {
        return url;
    }

    public File getCacheDir() {
        return dir;
    }

    public static class a {
        private File dir;

        public a(Context context) {
            dir = new File(context.getCacheDir(), "video-cache");
        }

        public a a(File dir) {
            if (dir != null) {
                this.dir = dir;
            }
            return this;
        }

        public f a() {
            return new f(dir);
        }
    }
}

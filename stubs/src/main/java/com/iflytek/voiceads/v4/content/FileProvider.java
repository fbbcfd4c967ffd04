// Stand-in for the iFLYTEK SDK's copy of FileProvider (com.iflytek.voiceads.v4.content.FileProvider):
// a file: URI for the file.
package com.iflytek.voiceads.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class FileProvider {

    private FileProvider() {
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return Uri.fromFile(file);
    }
}

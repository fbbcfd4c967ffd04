// Stand-in for the iFLYTEK player's screen helper (com.iflytek.voiceads.videolib.d, a name the
// SDK's obfuscation gave): a(context, orientation) is the player's orientation hint; the stand-in
// leaves the screen as it is.
package com.iflytek.voiceads.videolib;

import android.content.Context;

public final class d {

    private d() {
    }

    public static void a(Context context, int orientation) {
    }
}

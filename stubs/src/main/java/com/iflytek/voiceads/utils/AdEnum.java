// Stand-in for the iFLYTEK ad kinds (com.iflytek.voiceads.utils.AdEnum).
package com.iflytek.voiceads.utils;

public final class AdEnum {
    public enum AdType {
        BANNER, NATIVE, VIDEO
    }

    private AdEnum() {
    }
}

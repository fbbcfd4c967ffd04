// Stand-in for the iFLYTEK banner sizes (com.iflytek.voiceads.IFLYAdSize).
package com.iflytek.voiceads;

public final class IFLYAdSize {
    public static final IFLYAdSize BANNER = new IFLYAdSize(640, 100);

    public final int width;
    public final int height;

    private IFLYAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

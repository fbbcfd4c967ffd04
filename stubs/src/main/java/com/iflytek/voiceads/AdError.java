// Stand-in for the iFLYTEK ad SDK's error (com.iflytek.voiceads.AdError): a code and its text.
package com.iflytek.voiceads;

public class AdError extends Exception {

    private final int errorCode;

    public AdError(int errorCode) {
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    private static String describe(int code) {
        switch (code) {
            case 7:
                return "invalid ad data";
            case 70500:
                return "invalid response";
            case 71003:
                return "network unavailable";
            case 71005:
                return "invalid appid";
            default:
                return "ad error";
        }
    }
}

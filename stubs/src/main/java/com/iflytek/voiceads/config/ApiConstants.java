// Stand-in for the iFLYTEK video ad endpoints (com.iflytek.voiceads.config.ApiConstants). The
// SDK keeps its real endpoints encoded; these are plain addresses of the stand-in server, which
// the stand-in CryptoUtils passes through unchanged.
package com.iflytek.voiceads.config;

public final class ApiConstants {
    public static final String REQUEST_URL = "http://ads.stub.example/ifly/video";
    /** Event reports; the SDK appends "type=...&sid=...". */
    public static final String REPORT_URL = "http://ads.stub.example/track/ifly?";

    private ApiConstants() {
    }
}

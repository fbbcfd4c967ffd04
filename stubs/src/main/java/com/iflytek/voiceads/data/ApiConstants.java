// Stand-in for the iFLYTEK native ad endpoint (com.iflytek.voiceads.data.ApiConstants): a plain
// address of the stand-in server, which the stand-in CryptoUtils passes through unchanged.
package com.iflytek.voiceads.data;

public final class ApiConstants {
    public static final String AD_URL = "http://ads.stub.example/ifly/native";

    private ApiConstants() {
    }
}

// Stand-in for the iFLYTEK SDK's CryptoUtils (com.iflytek.voiceads.utils.CryptoUtils). It decodes
// and encrypts nothing: every call hands its argument back as it is, which is all the stand-in
// needs, its endpoints (config/data ApiConstants) and its server taking plain text.
package com.iflytek.voiceads.utils;

public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String decrypt(String value) {
        return value;
    }

    public static byte[] encode(byte[] value) {
        return value;
    }

    public static byte[] encrypt(byte[] value) {
        return value;
    }
}

package com.ixtario.ad.util;

/**
 * The ad SDK's file check, the app's own (com.quamevan.player.common.FileFunction).
 */
class FileFunction {

    /**
     * True when the file is missing or its MD5 is not the expected one.
     */
    static boolean fileIsExpire(String path, String expectMd5) {
        return com.quamevan.player.common.FileFunction.fileIsExpire(path, expectMd5);
    }
}

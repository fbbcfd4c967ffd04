/*
 * Reads a dimension resource through UtilBase's application context, and can pass that value on
 * through DisplayUtil.dp2px.
 */
package com.quamevan.player.common;

import android.support.annotation.DimenRes;

public class DimensUtil {

    public static float getDimenDp2Pixel(@DimenRes int dimenId) {
        float dimen = getDimen(dimenId);
        return DisplayUtil.dp2px(UtilBase.getAppContext(), dimen);
    }

    public static float getDimen(@DimenRes int dimenId) {
        return UtilBase.getAppContext().getResources().getDimension(dimenId);
    }
}

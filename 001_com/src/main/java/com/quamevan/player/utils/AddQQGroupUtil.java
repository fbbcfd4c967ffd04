package com.quamevan.player.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quamevan.player.base.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;

/**
 * Opens QQ on the page that joins a QQ group, by the group's key. Without QQ, or without a key,
 * a toast says the group cannot be joined.
 */
public class AddQQGroupUtil {
    private static final String JOIN_URI = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

    /**
     * The third user group; its key is the resource qq_group3_key.
     */
    public static boolean joinQQGroup3(Context context) {
        return jionQQGroupByServer(context, TextUtil.getString(R.string.qq_group3_key));
    }

    /**
     * The fourth user group, also the fallback when the group list could not be fetched; its
     * key is the resource qq_group4_key.
     */
    public static boolean joinQQGroup4(Context context) {
        return jionQQGroupByServer(context, TextUtil.getString(R.string.qq_group4_key));
    }

    /**
     * Joins the group whose key the contact list names (contactinfo.mStartup_code).
     */
    public static boolean jionQQGroupByServer(Context context, String key) {
        if (context == null) {
            return false;
        }
        if (!TextUtil.isEmpty(key)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JOIN_URI + key));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // QQ is not installed or too old for the link.
            }
        }
        ToastUtils.show(R.string.qq_join_failed);
        return false;
    }
}

package com.ixtario.task.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

class SysInfoUtil {

    /**
     * The device's IMEI, or null where it can't be had: without READ_PHONE_STATE, from Android
     * 10 on (no app may read it), or when the phone reports none or only zeros.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    static String getStandardImei(Context context) {
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return Util.isEmpty(imei) || imei.matches("0+") ? null : imei;
        } catch (SecurityException e) {
            return null;
        }
    }
}

/*
 * Reads the device's telephony ID and Wi-Fi MAC address through the application context held by
 * YilanHelper, and caches each in a static field. Once a value is cached, later calls return it
 * without querying the system again. On API 23 and up, getImei asks the given activity for
 * READ_PHONE_STATE when it is missing. getImeiIfHasPermission never asks; it reads only when the
 * permission is already granted.
 */
package com.welnolio.yilan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.welnolio.yilan.YilanHelper;

import org.jetbrains.annotations.NotNull;

public class UtilBase {

    /**
     * Null until the first successful read of the Wi-Fi connection info.
     */
    private static String macAddress;
    /**
     * Null until a read succeeds; both IMEI methods fill and share it.
     */
    private static String imei;

    public static String getImei(@Nullable Activity activity) {
        if (imei != null) {
            return imei;
        }

        // Without an activity no permission request is possible, so the cached value is returned,
        // which is null at this point.
        if (activity == null) {  //不是activity调用
            return imei;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Runtime permission check; reading the device ID requires READ_PHONE_STATE.
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (imei == null) {
                    TelephonyManager telephonyManager =
                            (TelephonyManager) YilanHelper.appContext
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                    imei = telephonyManager.getDeviceId(0);
                }
            } else {
                if (activity != null) {
                    // The grant is delivered asynchronously to the activity's permission callback
                    // under request code 2000, so this call returns null and a later call must
                    // read the ID.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            2000);
                }
            }
        } else {
            // Below API 23 the permission is granted at install time, so the ID is read directly.
            TelephonyManager telephonyManager =
                    (TelephonyManager) YilanHelper.appContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }

    /**
     * 适用于已经判断了权限才调用此函数
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static String getImeiIfHasPermission(Activity activity) {
        // The check uses the application context; the activity parameter is not read.
        if (ActivityCompat.checkSelfPermission(YilanHelper.appContext,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            if (imei == null) {
                TelephonyManager telephonyManager =
                        (TelephonyManager) YilanHelper.appContext
                                .getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId(0);
            }
        }
        return imei;
    }

    @NotNull
    public static String getMac() {
        // Queried only while the cache is null, then reused.
        macAddress = macAddress == null ? ((WifiManager) YilanHelper.appContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress() :
                macAddress;
        return macAddress;
    }
}

/*
 * Two static helpers that ask the system for the app's declared version name and for whether
 * location providers are enabled.
 */
package com.dravavex.smartcharger.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class AppUtils {

    /**
     * 清单里的 versionName，取不到时返回空串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * GPS 或网络定位任一打开即视为已打开（Android 12 以下扫描 BLE 需要）
     */
    public static boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is queried only when GPS is off, because || short-circuits.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}

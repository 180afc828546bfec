/*
 * Thin static wrappers over android.util.Log at four levels, each passing the shared tag so that
 * all app messages can be filtered together.
 */
package com.dravavex.smartcharger.util;

import android.util.Log;

/**
 * 日志工具，统一 TAG
 */
public class LogUtil {
    private static final String TAG = "SmartCharger";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

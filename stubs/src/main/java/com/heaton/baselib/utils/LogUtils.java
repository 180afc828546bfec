// Stand-in for com.heaton.baselib.utils.LogUtils (the app's base library, served by no registry).
package com.heaton.baselib.utils;

import android.util.Log;

public class LogUtils {
    public static void loge(String msg) {
        Log.e("LogUtils", msg);
    }
}

// Stand-in for com.heaton.baselib.utils.ThreadUtils (the app's base library, served by no registry).
package com.heaton.baselib.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    /** delay 毫秒后在主线程执行 */
    public static void uiDelay(Runnable runnable, long delay) {
        UI.postDelayed(runnable, delay);
    }
}

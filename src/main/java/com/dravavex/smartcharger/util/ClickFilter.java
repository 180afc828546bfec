/*
 * Debounces clicks process-wide: filter() returns true, meaning ignore, for a call less than 500
 * ms after the last accepted call.
 */
package com.dravavex.smartcharger.util;

import android.util.Log;

public class ClickFilter {
    private static long lastClickTime;
    private static final long INTERVAL = 500L;

    public static boolean filter() {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastClickTime;
        // A zero or negative gap counts as a fresh click.
        if (0 < duration && duration < INTERVAL) {
            Log.e("blemanager", "ClickFilter: +++++");
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

}

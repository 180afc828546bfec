// Stand-in for the BLE central library (cn.com.heaton.blelibrary): its log helper (android.util.Log).
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

public class L {
    public static void i(String tag, String msg) {
        if (Ble.options().logBleEnable) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Ble.options().logBleEnable) {
            Log.e(tag, msg);
        }
    }
}

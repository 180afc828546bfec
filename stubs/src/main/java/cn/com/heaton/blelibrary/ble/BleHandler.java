// Stand-in for the BLE central library (cn.com.heaton.blelibrary): its main-thread Handler.
package cn.com.heaton.blelibrary.ble;

import android.os.Handler;
import android.os.Looper;

public class BleHandler {
    private static Handler handler;

    public static synchronized Handler of() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}

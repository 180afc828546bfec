// Stand-in for the BLE central library (cn.com.heaton.blelibrary): scan results and scan start/stop.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleScanCallback<T> {
    /** Every advertisement seen: the device, its rssi and the raw advertising bytes. */
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onStart() {
    }

    /** The scan ended, by its period or by stopScan. */
    public void onStop() {
    }
}

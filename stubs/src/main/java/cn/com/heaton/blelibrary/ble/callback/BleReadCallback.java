// Stand-in for the BLE central library (cn.com.heaton.blelibrary): result of a characteristic read.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleReadCallback<T> {
    public void onReadSuccess(T device, byte[] value) {
    }

    public void onReadFailed(T device, String errorMsg) {
    }
}

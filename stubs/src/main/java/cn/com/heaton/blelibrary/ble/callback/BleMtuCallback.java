// Stand-in for the BLE central library (cn.com.heaton.blelibrary): result of an MTU request.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleMtuCallback<T> {
    public void onMtuChanged(T device, int mtu, int status) {
    }
}

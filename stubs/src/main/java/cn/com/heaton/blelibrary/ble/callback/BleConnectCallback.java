// Stand-in for the BLE central library (cn.com.heaton.blelibrary): connection events of one device.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

public abstract class BleConnectCallback<T> {
    /** Any change of the device's connection state (connecting, connected, disconnected). */
    public abstract void onConnectionChanged(T device);

    /** Same change, with the device's gatt. */
    public void onConnectionChanged(T device, BluetoothGatt gatt) {
    }

    /** No connection within the configured connect timeout. */
    public void onConnectTimeOut(T device) {
    }

    public void onServicesDiscovered(T device) {
    }

    /** Connected with services discovered. */
    public void onReady(T device, BluetoothGatt gatt) {
    }

    /** The MTU asked for by setMTU has been answered. */
    public void onMtuReady(T device, BluetoothGatt gatt) {
    }

    public void onCharacteristicChanged(T device) {
    }
}

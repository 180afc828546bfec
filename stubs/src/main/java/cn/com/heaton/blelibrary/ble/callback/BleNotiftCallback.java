// Stand-in for the BLE central library (cn.com.heaton.blelibrary): notifications and write results.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleNotiftCallback<T> {
    /** A notification; the characteristic holds the value. */
    public abstract void onChanged(T device, BluetoothGattCharacteristic characteristic);

    /** Notifications on the configured service are on. */
    public void onNotifySuccess(BluetoothGatt gatt, T device) {
    }

    /** A write finished, with its gatt status. */
    public void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic, int status) {
    }

    /** The gatt's discovered services, handed over once notifications are set up. */
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    }
}

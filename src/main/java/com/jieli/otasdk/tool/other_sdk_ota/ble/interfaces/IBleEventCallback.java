/*
 * Lists the events the BLE manager reports to its listeners: adapter on or off, scan start or
 * stop, connection changes, service discovery, notification setup, write results and MTU changes.
 */
package com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * BleManager 向外分发的蓝牙事件
 */
public interface IBleEventCallback {
    void onAdapterChange(boolean bEnabled);

    void onDiscoveryBleChange(boolean bStart);

    /** status 为 BleDevice 的连接状态 */
    void onBleConnection(BluetoothDevice device, int status);

    void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> services);

    void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, int status);

    /**
     * Carries the written bytes together with the GATT status of that write.
     */
    void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, int status);

    /** mtu 为协商得到的 MTU */
    void onBleDataBlockChanged(BluetoothDevice device, int mtu, int status);
}

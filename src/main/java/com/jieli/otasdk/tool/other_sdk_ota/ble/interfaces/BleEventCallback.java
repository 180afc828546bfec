/*
 * Implements every method of the BLE event interface with an empty body. A listener, such as the
 * one in OTAManager, extends it and overrides only the events it needs.
 */
package com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * IBleEventCallback 的空实现，按需重写
 */
public class BleEventCallback implements IBleEventCallback {
    /**
     * Each default does nothing, so any event a subclass leaves alone is dropped.
     */
    @Override
    public void onAdapterChange(boolean bEnabled) {
    }

    @Override
    public void onDiscoveryBleChange(boolean bStart) {
    }

    @Override
    public void onBleConnection(BluetoothDevice device, int status) {
    }

    @Override
    public void onBleServiceDiscovery(BluetoothDevice device, int status, List<BluetoothGattService> services) {
    }

    @Override
    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, int status) {
    }

    @Override
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, int status) {
    }

    @Override
    public void onBleDataBlockChanged(BluetoothDevice device, int mtu, int status) {
    }
}

/*
 * Callback that receives the result of a BLE write: the device, service and characteristic UUIDs,
 * a success flag and the bytes.
 */
package com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface OnWriteDataCallback {
    /**
     * 发送指令结果
     *
     * @param device           设备信息
     */
    void onBleResult(BluetoothDevice device, UUID serviceUUID,
                     UUID characteristicId, boolean success, byte[] data);
}

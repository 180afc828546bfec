/*
 * Base class for BLE event callbacks on BleDevice: subclasses must implement onChanged and
 * onOtaChanged, and each other hook is an empty default.
 */
package com.dravavex.smartcharger.ble;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public abstract class BleListener {

    /**
     * 设备扫描过滤
     *
     * @param device     扫描到的设备
     * @param rssi       信号
     * @param scanRecord 广播数据
     * @return true - 通过过滤
     */
    public boolean filterDevice(BleDevice device, int rssi, byte[] scanRecord) {
        // Without an override, every scanned device is rejected, since the documented passing
        // value is true.
        return false;
    }

    public abstract void onChanged(BleDevice bleDevice, byte[] value);

    public abstract void onOtaChanged(BleDevice bleDevice, byte[] value);


    public void onConnectionChanged(BleDevice bleDevice) {

    }

    public void onReady(BleDevice bleDevice) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onRead(BleDevice bleDevice, byte[] data) {

    }


}

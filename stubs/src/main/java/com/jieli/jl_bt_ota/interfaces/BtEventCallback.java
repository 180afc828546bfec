// Stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota): Bluetooth events that the upgrade engine reports.
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

public abstract class BtEventCallback {

    /**
     * 设备连接状态（StateCode.CONNECTION_*），在主线程回调
     */
    public void onConnection(BluetoothDevice device, int status) {
    }
}

// Stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota): Bluetooth device helpers.
package com.jieli.jl_bt_ota.util;

import android.bluetooth.BluetoothDevice;

public class BluetoothUtil {

    public static String printBtDeviceInfo(BluetoothDevice device) {
        return device == null ? "null" : "BluetoothDevice{address=" + device.getAddress() + "}";
    }

    /**
     * 两个设备地址相同即为同一设备
     */
    public static boolean deviceEquals(BluetoothDevice device1, BluetoothDevice device2) {
        return device1 != null && device2 != null && device1.getAddress().equalsIgnoreCase(device2.getAddress());
    }
}

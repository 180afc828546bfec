// Stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota): per-device info kept by the upgrade engine.
package com.jieli.jl_bt_ota.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.model.DeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStatusManager {
    private static final DeviceStatusManager instance = new DeviceStatusManager();
    private final Map<String, DeviceInfo> mDeviceInfoMap = new ConcurrentHashMap<>();

    public static DeviceStatusManager getInstance() {
        return instance;
    }

    /**
     * 设备已连接且被引擎接管后才有信息，否则为 null
     */
    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        return device == null ? null : mDeviceInfoMap.get(device.getAddress());
    }

    /**
     * info 为 null 时清除该设备的信息
     */
    public void setDeviceInfo(BluetoothDevice device, DeviceInfo info) {
        if (device == null) return;
        if (info == null) {
            mDeviceInfoMap.remove(device.getAddress());
        } else {
            mDeviceInfoMap.put(device.getAddress(), info);
        }
    }
}

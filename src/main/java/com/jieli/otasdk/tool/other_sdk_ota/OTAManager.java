/*
 * Adapts the app's BLE layer to the upgrade engine it extends. Connection and MTU events from the
 * shared BleManager singleton are converted and fed into the engine, and every packet the engine
 * emits goes out as an asynchronous write whose outcome is handed back through onSendResult. The
 * listener is registered when the object is constructed and removed again in release, so one
 * instance is meant to live from construction to release.
 */
package com.jieli.otasdk.tool.other_sdk_ota;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.dravavex.smartcharger.ble.BleManager;
import com.jieli.jl_bt_ota.constant.StateCode;
import com.jieli.jl_bt_ota.impl.BaseOtaManager;
import com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces.BleEventCallback;

/**
 * 把 BleManager 的连接、MTU 事件接到 SDK 的升级引擎，引擎的数据经 BleManager 的 OTA 通道（AE00/AE01）发出。
 * 设备经 AE02 回的数据由 OtaPresenter.onReceiveDeviceData 转给引擎。
 */
public class OTAManager extends BaseOtaManager {
    private final BleManager mBleManager = BleManager.getInstance();

    private final BleEventCallback mBleEventCallback = new BleEventCallback() {
        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            // The connection state is mapped to the engine's codes before forwarding, so anything
            // other than connected or connecting reaches the engine as a disconnect.
            onBtDeviceConnection(device, changeConnectStatus(status));
        }

        @Override
        public void onBleDataBlockChanged(BluetoothDevice device, int mtu, int status) {
            onMtuChanged(device, mtu, status);
        }
    };

    public OTAManager(Context context) {
        super(context);
        mBleManager.registerBleEventCallback(mBleEventCallback);
    }

    /**
     * BleDevice 的连接状态 → SDK 的连接状态
     */
    public static int changeConnectStatus(int status) {
        // For example, a connecting state yields CONNECTION_CONNECTING, while an unknown value
        // falls to the default branch and yields CONNECTION_DISCONNECT.
        switch (status) {
            case BleDevice.CONNECTED:
                return StateCode.CONNECTION_OK;
            case BleDevice.CONNECTING:
                return StateCode.CONNECTION_CONNECTING;
            default:
                return StateCode.CONNECTION_DISCONNECT;
        }
    }

    @Override
    protected void sendDataToDevice(BluetoothDevice device, byte[] data) {
        // Only the success flag of the write is passed on; the engine decides what to do with a
        // failed packet.
        mBleManager.writeDataByBleAsync(device, BleManager.UUID_OTA_SERVICE, BleManager.UUID_OTA_WRITE_CHA, data,
                (dev, serviceUUID, characteristicId, success, bytes) -> onSendResult(success));
    }

    @Override
    public void release() {
        // The listener is unregistered before the engine is released, so BLE events stop reaching
        // this instance first.
        mBleManager.unregisterBleEventCallback(mBleEventCallback);
        super.release();
    }
}

/*
 * Lazy singleton of Queue whose execute finds the connected device with the task's address and
 * writes the task's bytes to its characteristic by UUID.
 */
package com.dravavex.smartcharger.ble.queue;

import com.dravavex.smartcharger.ble.BleManager;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

/**
 * BLE 写队列：按延时依次把请求的数据写到该地址的已连接设备的指定特征（UUID）上
 */
public class WriteQueue extends Queue {
    private static WriteQueue instance;

    private WriteQueue() {
    }

    /**
     * synchronized so two threads can't create two queues.
     */
    public static synchronized WriteQueue getInstance() {
        if (instance == null) {
            instance = new WriteQueue();
        }
        return instance;
    }

    @Override
    public void execute(RequestTask requestTask) {
        Ble<BleDevice> ble = Ble.getInstance();
        for (BleDevice device : BleManager.getInstance().getConnectedDevices()) {
            // The first connected device whose address matches gets the write; if none matches,
            // nothing is written.
            if (device.getBleAddress().equals(requestTask.getAddress())) {
                ble.writeByUuid(device, requestTask.getData(), requestTask.getUuid());
                return;
            }
        }
    }
}

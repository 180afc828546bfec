/*
 * Sends BLE writes one at a time on a single background thread. Callers queue tasks with
 * addSendTask. run takes each task, writes it, and blocks on mLock until wakeupSendThread delivers
 * a matching GATT status or the timeout passes, then reports the result to the task's callback.
 * mCurrentTask, guarded by mLock, is the only state shared with the thread that delivers statuses.
 * stopThread ends the loop by interrupting the blocked take or wait.
 */
package com.jieli.otasdk.tool.other_sdk_ota.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.util.LogUtil;
import com.jieli.jl_bt_ota.util.BluetoothUtil;
import com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces.OnThreadStateListener;
import com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces.OnWriteDataCallback;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 依次发送 BLE 数据：每个任务用 writeDataByBleSync 写出，等到 BleManager 通过 wakeupSendThread 送回写状态
 * （最多 SEND_DATA_MAX_TIMEOUT 毫秒）后回调结果，再发下一个。
 */
public class SendBleDataThread extends Thread {
    /**
     * Marks a task whose write status has not come back yet. It differs from GATT_SUCCESS, so a
     * task still waiting at the timeout counts as failed.
     */
    private static final int STATUS_WAITING = -1;

    private final BleManager mBleManager;
    private final OnThreadStateListener mListener;
    private final LinkedBlockingQueue<BleSendTask> mQueue = new LinkedBlockingQueue<>();
    private final Object mLock = new Object();
    private volatile boolean isRunning = true;
    /** 正在等待写状态的任务 */
    private BleSendTask mCurrentTask;

    public SendBleDataThread(BleManager bleManager, OnThreadStateListener listener) {
        super("SendBleDataThread");
        mBleManager = bleManager;
        mListener = listener;
    }

    public boolean addSendTask(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, OnWriteDataCallback callback) {
        // Returns false once stopThread has run, so no task is queued that the ended loop would
        // never take.
        return isRunning && mQueue.offer(new BleSendTask(device, serviceUuid, characteristicUuid, data, callback));
    }

    /**
     * 写状态回来：与正在等待的任务是同一设备同一特征时唤醒发送线程
     */
    public void wakeupSendThread(BleSendTask result) {
        // A result for another device or characteristic, or one that arrives while nothing is
        // waiting, is dropped. The service UUID is not compared.
        synchronized (mLock) {
            BleSendTask task = mCurrentTask;
            if (task != null && BluetoothUtil.deviceEquals(task.device, result.device)
                    && task.characteristicUuid.equals(result.characteristicUuid)) {
                task.setStatus(result.status);
                mLock.notifyAll();
            }
        }
    }

    public void stopThread() {
        isRunning = false;
        interrupt();
    }

    @Override
    public void run() {
        if (mListener != null) mListener.onStart(getId(), getName());
        try {
            while (isRunning) {
                BleSendTask task = mQueue.take();
                boolean success;
                synchronized (mLock) {
                    // The write and the wait both run under mLock. A status that arrives during
                    // the write therefore blocks in wakeupSendThread until wait releases the lock,
                    // and then it finds this task current.
                    task.setStatus(STATUS_WAITING);
                    mCurrentTask = task;
                    success = mBleManager.writeDataByBleSync(task.device, task.serviceUuid, task.characteristicUuid, task.data);
                    long end = System.currentTimeMillis() + BleManager.SEND_DATA_MAX_TIMEOUT;
                    try {
                        // The loop absorbs spurious wakeups and recomputes the time left, and it
                        // skips waiting if the write call already failed. For example, with a
                        // timeout T, a wakeup after 300 ms with the status still waiting waits T
                        // minus 300 ms more.
                        for (long wait; success && task.status == STATUS_WAITING && (wait = end - System.currentTimeMillis()) > 0; ) {
                            mLock.wait(wait);
                        }
                    } finally {
                        // The task is cleared even when the wait is interrupted, so a late status
                        // finds nothing current and is ignored.
                        mCurrentTask = null;
                    }
                    success = success && task.status == BluetoothGatt.GATT_SUCCESS;
                }
                if (!success) LogUtil.w("SendBleDataThread : write failed, status " + task.status);
                if (task.callback != null) {
                    task.callback.onBleResult(task.device, task.serviceUuid, task.characteristicUuid, success, task.data);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt from stopThread lands here. The task being written and any tasks still
            // queued get no callback.
            LogUtil.d("SendBleDataThread stopped");
        } finally {
            if (mListener != null) mListener.onEnd(getId(), getName());
        }
    }

    public static class BleSendTask {
        private final BluetoothDevice device;
        private final UUID serviceUuid;
        private final UUID characteristicUuid;
        private final byte[] data;
        private final OnWriteDataCallback callback;
        private volatile int status = STATUS_WAITING;

        public BleSendTask(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, OnWriteDataCallback callback) {
            this.device = device;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.data = data;
            this.callback = callback;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}

// Stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota): a plain upgrade engine with no chip protocol. It reads
// the firmware file of its option and sends it in MTU-sized chunks through the subclass's sendDataToDevice.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.jieli.jl_bt_ota.constant.StateCode;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOption;
import com.jieli.jl_bt_ota.model.DeviceInfo;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.tool.DeviceStatusManager;
import com.jieli.jl_bt_ota.util.BluetoothUtil;
import com.jieli.jl_bt_ota.util.JL_Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Progress comes in two phases, each 0..100: type 0 while the file is read, type 1 as the device's
 * writes of the chunks are confirmed (the subclass calls onSendResult for each chunk). The device
 * need not answer anything. Every callback runs on the main thread.
 */
public abstract class BaseOtaManager {
    private static final String TAG = "BaseOtaManager";
    /** 本引擎的协议版本，设备连接后给出 */
    private static final String PROTOCOL_VERSION = "1.0";
    private static final int ERR_NOT_CONNECTED = 0x1001;
    private static final int ERR_FIRMWARE_FILE = 0x1002;
    private static final int ERR_SEND_DATA = 0x1003;
    private static final int ERR_DISCONNECTED = 0x1004;
    private static final int READ_BLOCK = 4096;

    private final Handler mMainHandler;
    private final List<BtEventCallback> mBtEventCallbacks = new CopyOnWriteArrayList<>();
    private final BluetoothOption mOption = new BluetoothOption();
    private volatile BluetoothDevice mConnectedDevice;
    private volatile int mMtu = 23;

    private boolean isOTA;
    private IUpgradeCallback mUpgradeCallback;
    private BluetoothDevice mOtaDevice;
    private byte[] mFirmware;
    private int mOffset;
    private int mSending;
    private int mLastProgress;

    private final File mDataDir;
    private final String mPhoneDir;

    protected BaseOtaManager(Context context) {
        mMainHandler = new Handler(context.getMainLooper());
        mDataDir = context.getFilesDir().getParentFile();
        mPhoneDir = "/data/data/" + context.getPackageName() + "/";
    }

    /**
     * 把一段数据写给设备；写完后（成功或失败）子类调用 onSendResult
     */
    protected abstract void sendDataToDevice(BluetoothDevice device, byte[] data);

    public BluetoothOption getBluetoothOption() {
        return mOption;
    }

    public synchronized boolean isOTA() {
        return isOTA;
    }

    public void registerBluetoothCallback(BtEventCallback callback) {
        if (callback != null && !mBtEventCallbacks.contains(callback)) mBtEventCallbacks.add(callback);
    }

    public void unregisterBluetoothCallback(BtEventCallback callback) {
        mBtEventCallbacks.remove(callback);
    }

    /**
     * 设备连接状态变化（StateCode.CONNECTION_*）
     */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        JL_Log.i(TAG, "onBtDeviceConnection : " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status);
        if (status == StateCode.CONNECTION_OK) {
            mConnectedDevice = device;
            // Connecting is enough here to get a DeviceInfo, and it carries this engine's fixed
            // protocol version. The JieLi engine instead gets a device's info by querying the
            // device over its own protocol.
            DeviceStatusManager.getInstance().setDeviceInfo(device, new DeviceInfo(PROTOCOL_VERSION));
        } else if (status == StateCode.CONNECTION_DISCONNECT) {
            DeviceStatusManager.getInstance().setDeviceInfo(device, null);
            if (BluetoothUtil.deviceEquals(device, mConnectedDevice)) mConnectedDevice = null;
            synchronized (this) {
                if (isOTA && BluetoothUtil.deviceEquals(device, mOtaDevice)) {
                    finish(new BaseError(ERR_DISCONNECTED, "device disconnected during upgrade"), false);
                }
            }
        }
        mMainHandler.post(() -> {
            for (BtEventCallback callback : mBtEventCallbacks) {
                callback.onConnection(device, status);
            }
        });
    }

    public void onMtuChanged(BluetoothDevice device, int mtu, int status) {
        if (status == 0 && mtu > 3) mMtu = mtu;
    }

    /**
     * 设备经通知通道回来的数据：本引擎无需设备应答，只记录
     */
    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        JL_Log.i(TAG, "onReceiveDeviceData : " + BluetoothUtil.printBtDeviceInfo(device) + ", len : " + (data == null ? 0 : data.length));
    }

    /**
     * 读取 option 中的固件文件并发送给已连接的设备
     */
    public synchronized void startOTA(IUpgradeCallback callback) {
        if (callback == null || isOTA) return;
        isOTA = true;
        mUpgradeCallback = callback;
        mOtaDevice = mConnectedDevice;
        mFirmware = null;
        // This engine never calls onNeedReconnect, so an upgrade here never asks the app to
        // reconnect. The JieLi engine does call it when the device has to be reconnected during
        // the upgrade.
        mMainHandler.post(callback::onStartOTA);
        if (mOtaDevice == null) {
            finish(new BaseError(ERR_NOT_CONNECTED, "no device connected"), false);
            return;
        }
        final String path = mOption.getFirmwareFilePath();
        new Thread(() -> readAndSend(path), "OtaFirmwareReader").start();
    }

    public synchronized void cancelOTA() {
        finish(null, true);
    }

    public void release() {
        cancelOTA();
        mBtEventCallbacks.clear();
    }

    /**
     * 每段数据写完后由子类调用
     */
    protected synchronized void onSendResult(boolean success) {
        if (!isOTA || mFirmware == null) return;
        if (!success) {
            finish(new BaseError(ERR_SEND_DATA, "write failed at offset " + mOffset), false);
            return;
        }
        mOffset += mSending;
        progress(1, mOffset, mFirmware.length);
        sendNext();
    }

    private void readAndSend(String path) {
        File file = new File(path == null ? "" : path);
        // "/data/data/<package>/" is the app's data folder on a phone; a host keeps it elsewhere
        if (!file.exists() && path != null && path.startsWith(mPhoneDir)) {
            file = new File(mDataDir, path.substring(mPhoneDir.length()));
        }
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (data.length == 0) throw new IOException("empty file");
            // Phase 0 here only reads the bytes and checks nothing in them. The JieLi engine
            // checks the firmware file during this phase.
            for (int n = 0; n < data.length; ) {
                progress(0, n, data.length);
                int len = Math.min(READ_BLOCK, data.length - n);
                in.readFully(data, n, len);
                n += len;
            }
            progress(0, data.length, data.length);
        } catch (IOException e) {
            synchronized (this) {
                finish(new BaseError(ERR_FIRMWARE_FILE, "firmware file " + path + " : " + e.getMessage()), false);
            }
            return;
        }
        synchronized (this) {
            if (!isOTA) return;
            mFirmware = data;
            mOffset = 0;
            progress(1, 0, data.length);
            sendNext();
        }
    }

    private void sendNext() {
        if (mOffset >= mFirmware.length) {
            finish(null, false);
            return;
        }
        mSending = Math.min(mMtu - 3, mFirmware.length - mOffset);
        sendDataToDevice(mOtaDevice, Arrays.copyOfRange(mFirmware, mOffset, mOffset + mSending));
    }

    private synchronized void progress(int type, int done, int total) {
        int percent = (int) (done * 100L / total);
        // 每个阶段从 0 开始，之后只在百分比变化时回调
        if (done != 0 && percent == mLastProgress) return;
        mLastProgress = percent;
        IUpgradeCallback callback = mUpgradeCallback;
        if (callback != null) mMainHandler.post(() -> callback.onProgress(type, percent));
    }

    /**
     * 结束升级：error 不为空报错误，否则 cancel 报取消、不然报完成
     */
    private void finish(BaseError error, boolean cancel) {
        if (!isOTA) return;
        isOTA = false;
        mFirmware = null;
        IUpgradeCallback callback = mUpgradeCallback;
        mUpgradeCallback = null;
        JL_Log.i(TAG, "finish : " + (error != null ? error : cancel ? "cancel" : "stop"));
        mMainHandler.post(() -> {
            if (error != null) {
                callback.onError(error);
            } else if (cancel) {
                callback.onCancelOTA();
            } else {
                callback.onStopOTA();
            }
        });
    }
}

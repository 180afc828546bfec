/*
 * A process-wide singleton wraps the BLE library to scan for devices, connect to them and exchange
 * data. Library events go out to two listener sets: BleListener objects get scan results,
 * connection changes and notification payloads, and IBleEventCallback objects get connection, MTU,
 * service-discovery, notification and write status, mostly posted to the main thread. On each
 * connection it asks for an MTU of 200, keeps the granted MTU minus 3 as the payload size, then
 * starts notifications. When services are discovered it restarts a SendBleDataThread;
 * writeDataByBleAsync queues work on that thread, and onWriteSuccess wakes it with the write
 * status. The first notification from a device starts a version read, which can put that device's
 * address in OTAUpdatingMac; while that is set, connect and connectByMac ignore other devices.
 * init must run first, because it configures the library and creates the preference editor that
 * the version check writes through.
 */
package com.dravavex.smartcharger.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleRequestImpl;
import cn.com.heaton.blelibrary.ble.L;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.TaskExecutor;

import com.heaton.baselib.utils.LogUtils;
import com.heaton.baselib.utils.ThreadUtils;
import com.jieli.jl_bt_ota.util.BluetoothUtil;
import com.jieli.otasdk.tool.IOtaContract;
import com.jieli.otasdk.tool.other_sdk_ota.ble.SendBleDataThread;
import com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces.BleEventCallback;
import com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces.IBleEventCallback;
import com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces.OnThreadStateListener;
import com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces.OnWriteDataCallback;
import com.dravavex.smartcharger.MainApplication;
import com.dravavex.smartcharger.ble.queue.RequestTask;
import com.dravavex.smartcharger.ble.queue.WriteQueue;
import com.dravavex.smartcharger.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleManager {
    private static final String TAG = "BleManager";
    /**
     * Created eagerly when the class loads, so every caller shares the same listeners, GATT, send
     * thread and OTA state.
     */
    private static BleManager instance = new BleManager();

    /**
     * OTA presenter that the version check calls through updBleOta; while it is null, a version
     * read still runs but nothing is reported.
     */
    public IOtaContract.IOtaPresenter mListener;

    public void setOtaListener(IOtaContract.IOtaPresenter iOtaListener) {
        this.mListener = iOtaListener;
    }

    /**
     * Acts only on the GATT saved in onReady, so it does nothing until some device has reached
     * onReady.
     */
    public void clearCache() {
        if (mConnectedBtGatt != null) {
            mConnectedBtGatt.disconnect();
        }
    }


    public interface IConfirmBleConnectedListener {
        void onBleConnectedListener();
    }

    public IConfirmBleConnectedListener mBleConListener;

    public void setBleConnectedListener(IConfirmBleConnectedListener listener) {
        mBleConListener = listener;
    }

    /**
     * Copy-on-write, as register and unregister run while other threads iterate the list.
     */
    private final List<IBleEventCallback> mCallbackSet = new CopyOnWriteArrayList<>();

    /**
     * Returns false for null or an already registered callback, and true only when the callback
     * was newly added.
     */
    public boolean registerBleEventCallback(BleEventCallback callback) {
        if (callback == null) return false;
        if (mCallbackSet.contains(callback)) return false;
        return mCallbackSet.add(callback);
    }

    /**
     * Returns false for null or for a callback that was not registered.
     */
    public boolean unregisterBleEventCallback(BleEventCallback callback) {
        if (callback == null) return false;
        return mCallbackSet.remove(callback);
    }

    /**
     * Read once when the singleton is built; it can be null, which isBluetoothEnable treats as
     * disabled.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Follows only this class's startScan and stopScan calls, whereas isScaning asks the library
     * for its own scan state.
     */
    private volatile AtomicBoolean isBleScanning = new AtomicBoolean(false);
    private Ble<BleDevice> ble = Ble.getInstance();
    /**
     * Iterated directly by the scan, connection and notify callbacks; registration adds each
     * listener once.
     */
    private List<BleListener> bleListeners = new ArrayList<>();

    /**
     * Holds at most one listener, keyed by the MainActivity class name, and that listener alone
     * receives OTA-service notifications through onOtaChanged.
     */
    private HashMap<String, BleListener> mMapOtaChange = new HashMap<>();


    private boolean hasInitBle = false;
    /**
     * Payload bytes per write: 20 until an MTU reply arrives, then the granted MTU minus 3, so a
     * reply of 200 gives 197.
     */
    private int mBleMtu = 20;

    /**
     * Written under the instance lock in setConnectedBtGatt from onReady, and read without the
     * lock by clearCache, addSendTask and writeDataByBleSync; volatile makes each new GATT visible
     * to those readers.
     */
    private volatile BluetoothGatt mConnectedBtGatt;

    private static final int MSG_SCAN_BLE_TIMEOUT = 0x1010;
    private static final int MSG_CONNECT_BLE_TIMEOUT = 0x1011;
    private static final int MSG_SCAN_HID_DEVICE = 0x1012;
    private static final int MSG_NOTIFY_BLE_TIMEOUT = 0x1013;
    private static final int MSG_CHANGE_BLE_MTU_TIMEOUT = 0x1014;

    //timeout
    public static final int SEND_DATA_MAX_TIMEOUT = 8000;
    private static final int CONNECT_BLE_TIMEOUT = 40000;
    private static final int SCAN_BLE_TIMEOUT = SEND_DATA_MAX_TIMEOUT;


    /**
     * Delay that writeQueue attaches to each task it hands to WriteQueue.
     */
    private static final long DEFALUT_WRITE_DELAY = 50;
    private static final long DELAY_WAITING_TIME = 5000;

    /**
     * Main data service; init passes it and the characteristics below to the library as its
     * default service, write, read and OTA UUIDs.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000AC50-1212-EFDE-1523-785FEDBEDA25");

    /**
     * write, writeBy2 and writeBy3 pick the target characteristic from these constants in that
     * order.
     */
    public static final UUID UUID_WRITE_CHA = UUID.fromString("0000AC52-1212-EFDE-1523-785FEDBEDA25");
    public static final UUID UUID_WRITE2_CHA = UUID.fromString("0000AC54-1212-EFDE-1523-785FEDBEDA25");
    public static final UUID UUID_WRITE3_CHA = UUID.fromString("0000AC54-1212-EFDE-1523-785FEDBEDA25");

    /**
     * The read characteristic; init also registers the version-read constant as the library's OTA
     * read characteristic.
     */
    public static final UUID UUID_READ_CHA = UUID.fromString("0000AC53-1212-EFDE-1523-785FEDBEDA25");
    public static final UUID UUID_READ_VER_CHA = UUID.fromString("0000AC53-1212-EFDE-1523-785FEDBEDA25");
    /**
     * OTA service; its notify characteristic is enabled only when the discovered service also has
     * both the OTA write and OTA notify characteristics.
     */
    public static final UUID UUID_OTA_SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_OTA_WRITE_CHA = UUID.fromString("0000ae01-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_OTA_NOTIFY_CHA = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");


    public static BleManager getInstance() {
        return instance;
    }

    private SharedPreferences sp;
    private SharedPreferences.Editor edit;

    /**
     * Runs once: later calls return at once, even with another context. The first call opens the
     * "sign" preferences, keeps one editor, and builds library options with auto-connect off, a 10
     * s connect timeout and a 12 s scan period.
     */
    public void init(Context context) {
        if (hasInitBle) {
            return;
        }
        sp = context.getSharedPreferences("sign", Context.MODE_PRIVATE);
        edit = sp.edit();
        hasInitBle = true;
        Ble.options()
                .setLogTAG("MagicDisplay")
                .setLogBleEnable(true)
                .setAutoConnect(false)
                .setConnectTimeout(10 * 1000)
                .setScanPeriod(12 * 1000)
                .setUuidService(UUID_SERVICE)
                .setUuidWriteCha(UUID_WRITE_CHA)
                .setUuidReadCha(UUID_READ_CHA)
                .setUuidReadOtaCha(UUID_READ_VER_CHA)
                .setUuidOtaService(UUID_OTA_SERVICE)
                .setUuidOtaWriteCha(UUID_OTA_WRITE_CHA)
                .setUuidOtaNotifyCha(UUID_OTA_NOTIFY_CHA)
                .create(context);

    }

    public List<BleDevice> getConnectedDevices() {
        return ble.getConnetedDevices();

    }
    /**
     * Returns the last entry of the library's connected list, or null when the list is empty.
     */
    public BleDevice getLastBleDevice(){
        if (ble != null && ble.getConnetedDevices() != null && ble.getConnetedDevices().size() > 0) {
            return ble.getConnetedDevices().get(ble.getConnetedDevices().size() - 1);
        }
        return null;
    }
    /**
     * 是否与已连接设备同类型
     */
    public boolean isSameDevcieType(BleDevice newDevice) {
        // Compares only against the first connected device; with nothing connected the answer is
        // true, so any device counts as the same type.
        List<BleDevice> devices = getConnectedDevices();
        boolean isSame = true;
        if (devices != null && devices.size() > 0) {
            isSame = newDevice.getShoeType() == devices.get(0).getShoeType();
        }
        return isSame;
    }
    public void setDeviceType(BleDevice device, byte[] scanRecord) {
        // A scan record of 20 bytes or fewer, or null, leaves the device's type as it was.
        if (scanRecord == null || scanRecord.length <= 20) {
            return;
        }
        int type = BleConfig.getDeviceType(scanRecord);
        LogUtil.d("扫到的设备类型：" + type);

        // Only codes 2, 3 and 5 have their own shoe type; any other code, for example 4, gets the
        // default branch.
        switch (type) {
            case 2:
                device.setShoeType(2032);
                break;
            case 3:
                device.setShoeType(2026);
                break;
            case 5:
                device.setShoeType(2025);
                break;
            default:
                device.setShoeType(2038);
        }
    }

    public boolean isScaning() {
        return ble.isScanning();
    }

    /**
     * True as soon as one device is connected, so the limit this reports is a single connection.
     */
    public boolean maxLimitConnected() {
        List<BleDevice> bleDeviceList = ble.getConnetedDevices();
        return bleDeviceList.size() >= 1;
    }

    public BleRequestImpl getBleRequest() {
        return ble.getBleRequest();
    }

    public void unRegisterBleListener(BleListener listener) {
        bleListeners.remove(listener);

    }

    /**
     * A listener already in the list is ignored, so a second call neither duplicates it nor
     * refreshes the OTA map entry.
     */
    public void registerBleListener(BleListener listener) {
        if (!bleListeners.contains(listener)) {
            bleListeners.add(listener);

            // With Object's default toString, which starts with the class name, any MainActivity
            // instance matches; each match replaces the earlier map entry.
            if(listener.toString().contains("com.dravavex.smartcharger.activity.MainActivity")){
                mMapOtaChange.put("com.dravavex.smartcharger.activity.MainActivity",listener);
            }

        }
    }


    public void startScan() {
        // Scanning needs BLUETOOTH_SCAN on Android 12 and later, ACCESS_FINE_LOCATION before that.
        if (ActivityCompat.checkSelfPermission(MainApplication.getContext(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the call returns silently: no scan starts, no listener is
            // told, and the scanning flag is left unchanged.
            return;
        }
        if (ble != null) {
            ble.startScan(scanCallback);
            isBleScanning.set(true);
            LogUtils.loge("开始扫描 ");

        }

    }

    /**
     * The flag is cleared even when there is no library instance, so isBleScanning reads false
     * after any stop.
     */
    public void stopScan() {
        if (ble != null) {
            ble.stopScan();
            LogUtils.loge("停止扫描 ");
        }
        isBleScanning.set(false);
    }

    private boolean isBleScanning() {
        return isBleScanning.get();
    }


    private final BleScanCallback<BleDevice> scanCallback = new BleScanCallback<BleDevice>() {
        @Override
        public void onLeScan(final BleDevice device, final int rssi, final byte[] scanRecord) {
            // Reads the OTA version from the scan record at offset 8; records reporting version 2
            // never reach the listeners.
            int otaVersion = BleConfig.getDeviceOTAVersion(scanRecord, 8);
            if (otaVersion == 2) {
                return;
            }
            // Each listener's filterDevice gets every other result unfiltered, so the listener
            // decides what to show or connect.
            for (BleListener listener : bleListeners) {
                listener.filterDevice(device, rssi, scanRecord);

            }

        }


        @Override
        public void onStart() {
            for (BleListener listener : bleListeners) {
                listener.onStart();

            }
        }

        @Override
        public void onStop() {
            for (BleListener listener : bleListeners) {
                listener.onStop();

            }
        }

    };
    /**
     * Set in onReady; it identifies the device whose disconnect resets send state, and it supplies
     * the device for notification-status reports.
     */
    public BleDevice lastConnectedDevice;
    /**
     * Empty means no OTA device is chosen; otherwise it holds the address that the version check
     * marked, and connect attempts to other addresses are dropped.
     */
    private String OTAUpdatingMac = "";
    /**
     * Parsed from the version string in the read callback; it stays -1 until a read parses, and
     * keeps its old value if parsing fails.
     */
    public int deviceVersion = -1;

    /**
     * Shared by connect and connectByMac, so every connection the manager makes goes through these
     * handlers.
     */
    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>() {

        @Override
        public void onConnectionChanged(BleDevice device) {

            // Only a disconnect of the device last seen in onReady stops the send thread, drops
            // the notify runnable, clears the MTU flag so the next connection asks again, and
            // clears the OTA address so other devices can connect.
            if (device.isDisconnected()) {
                LogUtil.d("设备断开：" + device.getBleName());
                if (lastConnectedDevice != null && device.getBleAddress().equals(lastConnectedDevice.getBleAddress())) {
                    stopSendDataThread();
                    mNotifyCharacteristicRunnable = null;
                    device.setMtuSetted(false);
                    setOTAUpdatingMac("");
                }
            }
            // BleListeners hear about every change, connects included, 500 ms later on the UI
            // thread, after the reset above.
            ThreadUtils.uiDelay(new Runnable() {
                @Override
                public void run() {

                    for (BleListener listener : bleListeners) {
                        listener.onConnectionChanged(device);

                    }
                }
            }, 500);
        }


        @Override
        public void onConnectionChanged(BleDevice device, BluetoothGatt gatt) {
            super.onConnectionChanged(device, gatt);
            if (device.isConnected()) {
                LogUtil.d("bleListeners size: " + bleListeners.size());
                LogUtil.d("连接成功：" + device.getBleName());
                LogUtil.d("走自定义前 开始设置MTU：" + device.getConnectionState());
                // Asks once per connection, because the flag is set after the first request and
                // cleared only on disconnect of the last ready device.
                if (!device.isMtuSetted()) {
                    ble.setMTU(gatt, device.getBleAddress(), 200, new BleMtuCallback<BleDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            Log.d("onMtuChanged", "#devtag#  设置MTU返回结果 走自定义前：" + mtu + "&&" + status);

                            // Subtracts the 3-byte ATT header, so an MTU of 23 gives the 20-byte
                            // default and 200 gives 197.
                            BleManager.getInstance().setBleMtu(mtu - 3);
                            // MTU status is true only when the device granted 100 or more.
                            device.setMtuStatus(mtu >= 100);
                            // Notifications start only from the MTU reply, so they follow
                            // negotiation; if the reply never comes, they are not started here.
                            ble.startNotify(device, notiftCallback);
                            //延迟后通知回调 MTU 与连接状态
                            TaskExecutor.executeTask(() -> {
                                TaskExecutor.delay(1500);
                                for (IBleEventCallback callback : mCallbackSet) {
                                    // Every callback receives the MTU first and then the
                                    // connection state; the status passed is the GATT_SUCCESS
                                    // constant, not the status of the MTU reply.
                                    callback.onBleDataBlockChanged(device.getBluetoothDevice(), mtu, BluetoothGatt.GATT_SUCCESS);
                                    callback.onBleConnection(device.getBluetoothDevice(), device.getConnectionState());
                                }
                            });
                        }
                    });
                }
            }

            // The disconnected state is passed to the event callbacks directly, without waiting
            // for the MTU step.
            if (device.getConnectionState() == BleDevice.DISCONNECTED) {
                for (IBleEventCallback callback : mCallbackSet) {
                    callback.onBleConnection(device.getBluetoothDevice(), device.getConnectionState());
                }
            }
        }

        // A connect timeout stops the send thread so no queued data waits on a device that never
        // connected.
        @Override
        public void onConnectTimeOut(BleDevice device) {
            super.onConnectTimeOut(device);
            stopSendDataThread();
            Log.e(TAG, "onConnectTimeOut: " + device.getBleName());
        }


        // Records this device and its GATT, which the sync write, addSendTask and clearCache then
        // use; a later ready device replaces both.
        @Override
        public void onReady(final BleDevice device, BluetoothGatt gatt) {

            LogUtil.d("onReady：" + device.getBleName() + " " + device.getConnectionState() + " mStrCurver.isEmpty():" + TextUtils.isEmpty(device.getOtaVersion()));
            super.onReady(device, gatt);
            // Computed only for the log line that follows; nothing else in this method reads it.
            boolean isOTAUpdating = !TextUtils.isEmpty(OTAUpdatingMac);
            LogUtil.d("是否断开设备：" + device.getBleName() + "  " + isOTAUpdating);
            lastConnectedDevice = device;
            LogUtil.d("当前连接的GATT:" + device.getBleName());
            BleManager.this.setConnectedBtGatt(gatt);


        }

        @Override
        public void onCharacteristicChanged(BleDevice device) {
            super.onCharacteristicChanged(device);

        }

        // BleListeners get onReady here, 500 ms later on the UI thread, rather than from onReady
        // itself.
        @Override
        public void onMtuReady(BleDevice device, BluetoothGatt gatt) {
            super.onMtuReady(device, gatt);
            LogUtil.d("onMtuReady:" + device.getBleName());
            ThreadUtils.uiDelay(new Runnable() {
                @Override
                public void run() {

                    for (BleListener listener : bleListeners) {
                        listener.onReady(device);
                    }
                }
            }, 500);

        }

        // Each discovery restarts the send thread: startSendDataThread creates a thread only when
        // the field is null, so stopping first forces a fresh thread for the new connection.
        @Override
        public void onServicesDiscovered(final BleDevice device) {
            super.onServicesDiscovered(device);
            LogUtil.d("发现服务：" + device.getBleName());
            stopSendDataThread();
            try {
                // Blocks the callback thread for 50 ms between stop and start; an interrupt is
                // printed and the restart still goes ahead.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startSendDataThread();
        }
    };

    /**
     * Handles notifications from both the data service and the OTA service; the data-service
     * payload goes to every BleListener, and the OTA payload goes to the MainActivity entry only.
     */
    private BleNotiftCallback<BleDevice> notiftCallback = new BleNotiftCallback<BleDevice>() {

        @Override
        public void onChanged(final BleDevice device, final BluetoothGattCharacteristic characteristic) {
            for (BleListener listener : bleListeners) {
                // Checked inside the loop, so an OTA-service notification skips every listener,
                // not only the first.
                if (characteristic.getService().getUuid().equals(UUID_OTA_SERVICE)) {
                    continue;//下面会调onOtaChanged
                }
                listener.onChanged(device, characteristic.getValue());
            }
            // The version is read on a background task each time a notification arrives while the
            // device's version is still empty; a failed read resets it to empty, so the next
            // notification tries again.
            if (TextUtils.isEmpty(device.getOtaVersion())) {
                TaskExecutor.executeTask(() -> {
                    ble.read(device, new BleReadCallback<BleDevice>() {
                        @Override
                        public void onReadSuccess(BleDevice readDevice, byte[] value) {
                            super.onReadSuccess(readDevice, value);
                            LogUtil.d("onReadSuccess:" + readDevice.getBleName());
                            // Values shorter than 13 bytes are ignored entirely, leaving the
                            // version empty and deviceVersion unchanged.
                            if (value != null && value.length >= 13) {
                                String mStrCurver = ByteUtils.byteArray2ASCIIStr(value);
                                LogUtil.d("mStrCurver:" + mStrCurver);
                                device.setOtaVersion(mStrCurver);
                                LogUtil.d("onReadSuccess : [" + mStrCurver + " len->" + value.length + "]");
                                int lastVer = 0;
                                try {
                                    // Takes the characters from index 11 up to but not including
                                    // the last one; for a 13-character string that is only the
                                    // character at index 11. A non-numeric result leaves lastVer
                                    // at 0 and deviceVersion unchanged.
                                    lastVer = Integer.parseInt(mStrCurver.substring(11, mStrCurver.length() - 1));
                                    BleManager.this.deviceVersion = lastVer;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // Only versions carrying one of these two tags are checked, and a
                                // device with any other tag never produces an updBleOta call.
                                if (mStrCurver.contains("TR2108R003") || mStrCurver.contains("TR2204R007")) {
                                    // Taken together, the checks allow versions below 25, 117–120,
                                    // 200–202 and 235–237; for example 118 gives true, 130 gives
                                    // false, and a failed parse (0) gives true.
                                    boolean isCanOTA = lastVer <= 21;
                                    if (!isCanOTA) {
                                        isCanOTA = lastVer < 25;
                                    }
                                    if (!isCanOTA) {
                                        isCanOTA = 116 < lastVer && lastVer < 121;
                                    }
                                    if (!isCanOTA) {
                                        isCanOTA = 199 < lastVer && lastVer < 203;
                                    }
                                    if (!isCanOTA) {
                                        isCanOTA = 234 < lastVer && lastVer < 238;
                                    }
                                    LogUtil.d("是否OTA: " + isCanOTA);
                                    if (mListener != null) {
                                        if (isCanOTA) {
                                            // Saves the version under "version" and locks
                                            // connections to this device's address before telling
                                            // the presenter, so the presenter can rely on both.
                                            edit.putInt("version", lastVer).apply();

                                            BleManager.this.setOTAUpdatingMac(readDevice.getBleAddress());
                                            mListener.updBleOta(true);

                                        } else {
                                            mListener.updBleOta(false);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onReadFailed(BleDevice readDevice, String errorMsg) {
                            super.onReadFailed(readDevice, errorMsg);
                            LogUtil.d("onReadFailed : " + errorMsg);
                            // Resetting to empty keeps the condition above true, so the read is
                            // repeated on the next notification.
                            readDevice.setOtaVersion("");
                        }
                    });
                });

            }
            // OTA-service payloads go only here, and only once a MainActivity listener has been
            // registered; without one they are dropped.
            if (mMapOtaChange.containsKey("com.dravavex.smartcharger.activity.MainActivity")) {
                BleListener listener = mMapOtaChange.get("com.dravavex.smartcharger.activity.MainActivity");
                if (characteristic.getService().getUuid().equals(UUID_OTA_SERVICE)) {
                    listener.onOtaChanged(device, characteristic.getValue());
                }
            }
        }

        @Override
        public void onNotifySuccess(BluetoothGatt gatt, final BleDevice device) {
            LogUtil.d("设置通知成功：" + device.getConnectionState());


        }

        // A null device is ignored. Otherwise the status goes to the event callbacks on the main
        // thread, and then to the send thread as a task built from the same device, UUIDs, value
        // and status.
        @Override
        public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
            if (null != device) {
                UUID characteristicUuid = characteristic.getUuid();
                BluetoothGattService service = characteristic.getService();
                UUID serviceUuid = null;
                if (null != service) {
                    serviceUuid = service.getUuid();
                }
                LogUtil.d("onWriteSuccess:" + device.getBleAddress() + " characteristic.getValue():" + characteristic.getValue());
                handleBleWriteStatus(device.getBluetoothDevice(), serviceUuid, characteristicUuid, characteristic.getValue(), status);//只返回状态
                wakeupSendThread(device.getBluetoothDevice(), serviceUuid, characteristicUuid, status, characteristic.getValue());
            }
        }

        // Acts on the first discovered service that is the OTA service with both OTA
        // characteristics, then stops looking; without such a service nothing is reported or
        // enabled.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt == null) {
                return;
            }
            if (gatt.getDevice() == null) {
                return;
            }

            LogUtil.d("OTA service size:" + gatt.getServices().size());

            for (final BluetoothGattService service : gatt.getServices()) {

                LogUtil.d("OTA service.getUuid():" + service.getUuid());
                if (!UUID_OTA_SERVICE.equals(service.getUuid())
                        || service.getCharacteristic(UUID_OTA_WRITE_CHA) == null
                        || service.getCharacteristic(UUID_OTA_NOTIFY_CHA) == null) continue;

                LogUtil.i("start NotifyCharacteristicRunnable...");
                handleBleServiceDiscovery(gatt.getDevice(), status, gatt.getServices());
                // Posted to the main handler so the descriptor writes and their 100 ms retry
                // sleeps run on the main looper, after the discovery report is queued.
                mNotifyCharacteristicRunnable = new NotifyCharacteristicRunnable(gatt, UUID_OTA_SERVICE, UUID_OTA_NOTIFY_CHA);
                mHandler.post(mNotifyCharacteristicRunnable);
                break;
            }

        }
    };

    /**
     * Main-looper handler; every callback fan-out here is posted through it, so IBleEventCallback
     * methods run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_BLE_TIMEOUT:
                    return false;

            }
            return false;
        }
    });

    /**
     * One enable attempt per discovery; a successful attempt is followed by MSG_NOTIFY_BLE_TIMEOUT
     * being sent 3 s later.
     */
    private class NotifyCharacteristicRunnable implements Runnable {
        private BluetoothGatt mGatt;
        private UUID mServiceUUID;
        private UUID mCharacteristicUUID;
        private int retryNum = 0;

        private NotifyCharacteristicRunnable(BluetoothGatt gatt, UUID serviceUUID, UUID characteristicUUID) {
            mGatt = gatt;
            mServiceUUID = serviceUUID;
            mCharacteristicUUID = characteristicUUID;
        }

        @Override
        public void run() {
            LogUtil.d("开启蓝牙通知：" + mGatt + "  mServiceUUID:" + mServiceUUID + " mCharacteristicUUID:" + mCharacteristicUUID);
            boolean ret = enableBLEDeviceNotification(mGatt, mServiceUUID, mCharacteristicUUID);
            LogUtil.w("开启OTANotification结果 ===> " + ret);
            if (ret) {
                mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_BLE_TIMEOUT, 3000);
            }

        }
    }

    /**
     * Kept so the disconnect handling for the last ready device can drop it.
     */
    private NotifyCharacteristicRunnable mNotifyCharacteristicRunnable = null;

    /**
     * Synchronized on the singleton; the readers of the field rely on its volatile modifier
     * instead.
     */
    private void setConnectedBtGatt(BluetoothGatt gatt) {
        synchronized (this) {
            mConnectedBtGatt = gatt;
        }
    }

    public BluetoothGatt getmConnectedBtGatt() {
        return mConnectedBtGatt;
    }

    public String getOTAUpdatingMac() {
        return OTAUpdatingMac;
    }

    public void setOTAUpdatingMac(String OTAUpdatingMac) {
        this.OTAUpdatingMac = OTAUpdatingMac;
    }

    public int getBleMtu() {
        return mBleMtu;
    }

    /**
     * Public, so other code can override the value derived from the MTU reply; write-chunking
     * callers read it through getBleMtu.
     */
    public void setBleMtu(int mBleMtu) {
        this.mBleMtu = mBleMtu;
    }

    public void released() {
        if (ble != null) {
            ble.released();
        }
    }

    /**
     * Connects only a disconnected device, and only when no OTA address is set or the address
     * matches; while an OTA device is chosen, any other device is ignored without notice.
     */
    public void connect(BleDevice device) {
        LogUtil.d(" onConnectionStateChange status ==== connect:" + device.getBleAddress() + "  isOTAUpdating:" + OTAUpdatingMac);
        if (ble != null && (TextUtils.isEmpty(OTAUpdatingMac) || OTAUpdatingMac.equals(device.getBleAddress()))) {
            LogUtil.d("====  connect status:" + device.getConnectionState());
            if (device.isDisconnected()) {
                ble.connect(device, connectCallback);
                maxLimitConnected();
            }
        }
    }

    /**
     * Same OTA gate as connect, but with no check of the current connection state.
     */
    public void connectByMac(String mac) {
        LogUtil.d("====connect1:" + mac + "  isOTAUpdating:" + OTAUpdatingMac);
        if (ble != null && (TextUtils.isEmpty(OTAUpdatingMac) || OTAUpdatingMac.equals(mac))) {
            ble.connect(mac, connectCallback);
        }

    }


    public void disconnect(BleDevice device) {
        ble.disconnect(device);
    }

    /**
     * Disconnects each device in the library's current list through disconnect.
     */
    public void disconnectAll() {
        List<BleDevice> connetedDevices = ble.getConnetedDevices();
        for (BleDevice device : connetedDevices) {
            disconnect(device);
        }
    }


    /**
     * Posted so callbacks always run on the main thread, whatever thread reports the adapter
     * change.
     */
    public void handleAdapterChange(boolean isEnabled) {
        mHandler.post(() -> {
            for (IBleEventCallback callback : mCallbackSet) {
                callback.onAdapterChange(isEnabled);
            }
        });
    }

    /**
     * The service list is passed as given, so callbacks see the same list object that the GATT
     * returned.
     */
    private void handleBleServiceDiscovery(final BluetoothDevice btDev, final int status, List<BluetoothGattService> gattServiceList) {
        mHandler.post(() -> {
            for (IBleEventCallback callback : mCallbackSet) {
                callback.onBleServiceDiscovery(btDev, status, gattServiceList);
            }

        });
    }

    /**
     * 广播蓝牙扫描开始或结束
     */
    public void handleDiscoveryBleChange(boolean isScanning) {
        // Posted to the main thread like the other fan-outs; nothing in this class calls it, so
        // callers must report scan changes themselves.
        mHandler.post(() -> {
            for (IBleEventCallback callback : mCallbackSet) {
                callback.onDiscoveryBleChange(isScanning);
            }

        });
    }

    /**
     * Channel 1 is only a tag for the log; the return value is the library's result for starting
     * the write.
     */
    public boolean write(BleDevice device, byte[] data) {
        return writeIntenal(device, data, UUID_WRITE_CHA, 0, 1);
    }


    /**
     * Package-private; it queues the task in WriteQueue with the 50 ms default delay instead of
     * writing at once.
     */
    void writeQueue(RequestTask task) {
        writeQueueDelay(DEFALUT_WRITE_DELAY, task);
    }

    private void writeQueueDelay(long delay, RequestTask task) {
        WriteQueue.getInstance().put(delay, task);
    }


    /**
     * These two return nothing, so callers cannot see whether the library accepted the write.
     */
    public void writeBy2(BleDevice device, byte[] bytes) {
        writeIntenal(device, bytes, UUID_WRITE2_CHA, 0, 2);
    }

    public void writeBy3(BleDevice device, byte[] bytes) {
        writeIntenal(device, bytes, UUID_WRITE3_CHA, 0, 3);
    }

    /**
     * Writes through the library by characteristic UUID; the delay and channel arguments only
     * reach the log line, and bytes must not be null because its length is logged.
     */
    private boolean writeIntenal(BleDevice device, byte[] bytes, UUID uuid, int delay, int channal) {
        boolean result = ble.writeByUuid(device, bytes, uuid);
        L.e(TAG, bytes.length + " writeIntenal" + "----channal:" + channal + "--result:" + result + "---" +ByteUtils.BinaryToHexString(bytes));
        return result;
    }

    /**
     * Writes to every connected device and ignores each result; true only means the list was not
     * empty.
     */
    public boolean writeAll(byte[] bytes) {
         LogUtil.d("ble:" + ble);
        List<BleDevice> bleDeviceList = ble.getConnetedDevices();
        if (!bleDeviceList.isEmpty()) {
            for (BleDevice sDevice : bleDeviceList) {
                write(sDevice, bytes);
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * 异步发送数据
     */
    public void writeDataByBleAsync(BluetoothDevice device, UUID service_uuid, UUID character_uuid, byte[] bytes, OnWriteDataCallback callBack) {

        // The callback always hears back: through the send thread when the task is queued, or at
        // once with false when it is not.
        addSendTask(device, service_uuid, character_uuid, bytes, callBack);
    }

    /**
     * Created by startSendDataThread and cleared either by stopSendDataThread or by the thread's
     * own onEnd.
     */
    private SendBleDataThread mSendBleDataThread;

    private void startSendDataThread() {
        LogUtil.d("开始发送数据线程");
        // Does nothing when a thread already exists, so repeated calls never start a second
        // thread.
        if (mSendBleDataThread == null) {
            mSendBleDataThread = new SendBleDataThread(this, new OnThreadStateListener() {
                @Override
                public void onStart(long threadId, String threadName) {
                }

                // The thread clears its own reference when it ends, so startSendDataThread can
                // create a new one; a newer thread started meanwhile is kept.
                @Override
                public void onEnd(long threadId, String threadName) {
                    if (mSendBleDataThread != null && mSendBleDataThread.getId() == threadId) {
                        mSendBleDataThread = null;
                    }
                }
            });
            mSendBleDataThread.start();
        }
    }

    /**
     * Asks the thread to stop and drops the reference at once, so the onEnd check that follows
     * later finds no matching thread.
     */
    public void stopSendDataThread() {
        LogUtil.d("停止发送数据线程");
        if (null != mSendBleDataThread) {
            mSendBleDataThread.stopThread();
            mSendBleDataThread = null;
        }
    }

    //添加发送数据的任务
    private void addSendTask(BluetoothDevice device, UUID service_uuid, UUID character_uuid, byte[] bytes, OnWriteDataCallback cb) {
        boolean isSendTask = false;
        // Queues only while a send thread exists and the target equals the device of the GATT
        // saved in onReady; a task for any other device fails.
        if (null != mSendBleDataThread && null != mConnectedBtGatt && BluetoothUtil.deviceEquals(device, mConnectedBtGatt.getDevice())) {
            isSendTask = mSendBleDataThread.addSendTask(device, service_uuid, character_uuid, bytes, cb);
        }
        // The failure is reported synchronously on the caller's thread, and cb must not be null.
        if (!isSendTask) {
            cb.onBleResult(device, service_uuid, character_uuid, false, bytes);
        }
    }


    //检查唤醒发送队列
    private void wakeupSendThread(BluetoothDevice device, UUID service_uuid, UUID character_uuid, int status, byte[] value) {
        // The task carries no callback; it only passes the finished write's identity and status to
        // the thread so its waiting send can go on.
        if (null != mSendBleDataThread) {
            SendBleDataThread.BleSendTask sendTask = new SendBleDataThread.BleSendTask(device, service_uuid, character_uuid, value, null);
            sendTask.setStatus(status);
            mSendBleDataThread.wakeupSendThread(sendTask);
        }
    }

    //写同步
    public boolean writeDataByBleSync(BluetoothDevice device, UUID serviceUUID, UUID characterUUID, byte[] bytes) {
        // Needs a saved GATT, a non-classic device, both UUIDs and a non-empty payload; otherwise
        // it returns false. It writes to the saved GATT even if device is some other device.
        boolean result = false;
        if (null != mConnectedBtGatt && null != device && BluetoothDevice.DEVICE_TYPE_CLASSIC != device.getType()
                && null != serviceUUID && null != characterUUID && null != bytes && 0 != bytes.length) {
            BluetoothGattService service = mConnectedBtGatt.getService(serviceUUID);
            if (null == service) {
                LogUtil.d("writeDataByBleSync : 22222");
                return result;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUUID);
            if (null == characteristic) {
                LogUtil.d("writeDataByBleSync : 3333");
                return result;
            }

            try {
                characteristic.setValue(bytes);
                // True means only that Android started the write; the outcome arrives later
                // through onWriteSuccess.
                result = mConnectedBtGatt.writeCharacteristic(characteristic);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!result) {
                LogUtil.d("debug ");
            }
            LogUtil.d("writeDataByBleSync : [" + ByteUtils.BinaryToHexString(bytes) + " len->" + bytes.length + "], ret : " + result);
        } else {
            LogUtil.d("writeDataByBleSync : 1111111");
        }
        return result;
    }

    public void handleBleNotificationStatus(BluetoothDevice device, UUID service_uuid, UUID character_uuid, int status) {
        // Public so other components can report notification status through the same main-thread
        // fan-out.
        mHandler.post(() -> {
            for (IBleEventCallback callback : mCallbackSet) {
                callback.onBleNotificationStatus(device, service_uuid, character_uuid, status);
            }
        });
    }

    private void handleBleWriteStatus(BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] data, int status) {
        mHandler.post(() -> {
            for (IBleEventCallback callback : mCallbackSet) {
                callback.onBleWriteStatus(device, serviceUuid, characteristicUuid, data, status);
            }
        });
    }

    /**
     * 使能notification
     */
    private boolean enableBLEDeviceNotification(BluetoothGatt gatt, UUID serviceUUID, UUID characteristicUUID) {
        // Returns false without reporting when the GATT, service or characteristic is missing;
        // once past these checks, the outcome is always reported to the callbacks.
        boolean ret = false;
        if (null == gatt) {
            LogUtil.w("bluetooth gatt is null....");
            return false;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (null == service) {
            LogUtil.w("bluetooth gatt service is null....");
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (null == characteristic) {
            LogUtil.w("bluetooth characteristic is null....");
            return false;
        }

        //启用
        ret = gatt.setCharacteristicNotification(characteristic, true);
        LogUtil.d("设置OTA Notification：" + ret);
        if (ret) {
            // Writes the enable value to every descriptor, so ret ends up as the last descriptor's
            // result; with no descriptors it stays true from setCharacteristicNotification.
            for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                LogUtil.d("uuid:" + descriptor.getCharacteristic().getUuid().toString());
                ret = tryToWriteDescriptor(gatt, descriptor, 0, false);
                if (!ret) {
                    LogUtil.w("tryToWriteDescriptor failed....");
                }
            }

        } else {
            LogUtil.w("setCharacteristicNotification is failed....");

        }
        LogUtil.w("enableBLEDeviceNotification ret : " + ret + ", serviceUUID : " + serviceUUID + ", characteristicUUID : " + characteristicUUID);
        // Listeners are told the outcome, as long as some device has reached onReady.
        if (null != lastConnectedDevice) {
            handleBleNotificationStatus(lastConnectedDevice.getBluetoothDevice(), serviceUUID, characteristicUUID, ret ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE);
        }
        return ret;
    }


    /**
     * Recursive retry with one counter shared by two stages, setting the descriptor value and
     * writing it, with 100 ms of blocking sleep between tries.
     */
    private boolean tryToWriteDescriptor(BluetoothGatt bluetoothGatt,
                                         BluetoothGattDescriptor descriptor, int retryCount,
                                         boolean isSkipSetValue) {
        // When isSkipSetValue is true the value is already set, so ret starts true and only the
        // write stage runs.
        boolean ret = isSkipSetValue;
        if (!isSkipSetValue) {
            ret = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            LogUtil.i("..descriptor : .setValue  ret : " + ret);
            if (!ret) {
                // The counter starts at 0, so three failed setValue attempts give 1, 2, 3 and
                // return false after two sleeps.
                if (++retryCount >= 3) {
                    return false;
                }
                LogUtil.i("-tryToWriteDescriptor- : retryCount : "
                        + retryCount + ", isSkipSetValue :  false");
                SystemClock.sleep(100);
                return tryToWriteDescriptor(bluetoothGatt, descriptor, retryCount, false);
            } else {
                // A value set after retries clears the count, so the write stage again gets its
                // full three attempts.
                retryCount = 0;
            }
        }

        if (ret) {
            ret = bluetoothGatt.writeDescriptor(descriptor);
            LogUtil.i("..bluetoothGatt : .writeDescriptor  ret : " + ret);
            if (!ret) {
                // Retries pass true for isSkipSetValue, so only writeDescriptor is repeated:
                // failures at counts 1 and 2 retry, and the third returns false.
                if (++retryCount >= 3) {
                    return false;
                }
                LogUtil.i("-tryToWriteDescriptor- 2222 : retryCount : "
                        + retryCount + ", isSkipSetValue :  true");
                SystemClock.sleep(100);
                return tryToWriteDescriptor(bluetoothGatt, descriptor, retryCount, true);
            }
        }
        return ret;
    }

    /**
     * 蓝牙适配器是否开启
     */
    public boolean isBluetoothEnable() {
        // A missing adapter counts as disabled, the same as one that is turned off.
        if (null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }
}

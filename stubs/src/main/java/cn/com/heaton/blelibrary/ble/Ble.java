// Stand-in for the BLE central library (cn.com.heaton.blelibrary): scan, connect, notifications,
// reads, writes and MTU on Android's Bluetooth LE API. Callbacks reach the app on the main thread.
package cn.com.heaton.blelibrary.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class Ble<T extends BleDevice> {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Ble<BleDevice> INSTANCE = new Ble<>();
    private static final Options OPTIONS = new Options();

    private Context context;
    private final BleRequestImpl request = new BleRequestImpl();
    private final List<T> scanDevices = new CopyOnWriteArrayList<>();
    private final List<T> connectedDevices = new CopyOnWriteArrayList<>();
    /** Open connections (connecting or connected) by address. */
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private volatile BleScanCallback<T> scanCallback;
    private volatile boolean scanning;
    private final Runnable scanTimeout = this::stopScan;

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return (Ble<T>) INSTANCE;
    }

    public static Options options() {
        return OPTIONS;
    }

    public BleRequestImpl getBleRequest() {
        return request;
    }

    public boolean isBleEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the user to switch Bluetooth on. */
    public void turnOnBlueTooth(Activity activity) {
        if (!isBleEnable()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
    }

    public List<T> getScanDevices() {
        return scanDevices;
    }

    public List<T> getConnetedDevices() {
        return connectedDevices;
    }

    public boolean isScanning() {
        return scanning;
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleScanCallback<T> callback = scanCallback;
            if (callback == null) {
                return;
            }
            ScanRecord record = result.getScanRecord();
            T device = device(result.getDevice());
            if (!scanDevices.contains(device)) {
                scanDevices.add(device);
            }
            if (record != null && record.getDeviceName() != null) {
                device.setBleName(record.getDeviceName());
            }
            device.setRssi(result.getRssi());
            callback.onLeScan(device, result.getRssi(), record == null ? new byte[0] : record.getBytes());
        }
    };

    /** Scans for the configured period, then stops (onStop). Ignored while a scan runs. */
    public void startScan(BleScanCallback<T> callback) {
        BluetoothLeScanner scanner = scanner();
        if (scanning || scanner == null) {
            return;
        }
        scanCallback = callback;
        scanning = true;
        callback.onStart();
        scanner.startScan(leScanCallback);
        BleHandler.of().postDelayed(scanTimeout, OPTIONS.scanPeriod);
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        BleHandler.of().removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = scanner();
        try {
            if (scanner != null) {
                scanner.stopScan(leScanCallback);
            }
        } catch (IllegalStateException e) {
            L.e(OPTIONS.logTAG, "stopScan: " + e.getMessage()); // adapter already off
        }
        BleScanCallback<T> callback = scanCallback;
        if (callback != null) {
            callback.onStop();
        }
    }

    /** The one BleDevice object for an address: from the scan list, an open connection, or new. */
    @SuppressWarnings("unchecked")
    private T device(BluetoothDevice bluetoothDevice) {
        String address = bluetoothDevice.getAddress();
        for (T device : scanDevices) {
            if (device.getBleAddress().equals(address)) {
                return device;
            }
        }
        Link link = links.get(address);
        if (link != null) {
            return link.device;
        }
        String name = null;
        try {
            name = bluetoothDevice.getName();
        } catch (SecurityException e) {
            L.e(OPTIONS.logTAG, "getName: " + e.getMessage());
        }
        return (T) new BleDevice(bluetoothDevice, name);
    }

    private Link link(T device) {
        return device == null ? null : links.get(device.getBleAddress());
    }

    public void connect(String mac, BleConnectCallback<T> callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
            connect(device(adapter.getRemoteDevice(mac)), callback);
        }
    }

    /** Connects over LE (connectGatt on the main thread); ignored while the device has a connection open. */
    public void connect(T device, BleConnectCallback<T> callback) {
        if (device == null || context == null) {
            return;
        }
        Link link = new Link(device, callback);
        if (links.putIfAbsent(device.getBleAddress(), link) != null) {
            return;
        }
        device.setConnectionState(BleDevice.CONNECTING);
        BleHandler.of().post(() -> {
            if (links.get(device.getBleAddress()) != link) {
                return;
            }
            link.gatt = device.getBluetoothDevice().connectGatt(context, OPTIONS.autoConnect, link,
                    BluetoothDevice.TRANSPORT_LE);
            BleHandler.of().postDelayed(link.timeout, OPTIONS.connectTimeout);
            report(link);
        });
    }

    public void disconnect(T device) {
        Link link = link(device);
        if (link == null) {
            return;
        }
        if (link.up) {
            link.gatt.disconnect(); // STATE_DISCONNECTED follows
        } else {
            BleHandler.of().post(() -> drop(link));
        }
    }

    /** Asks for the MTU; the answer goes to the callback, then to onMtuReady. */
    public void setMTU(BluetoothGatt gatt, String address, int mtu, BleMtuCallback<T> callback) {
        Link link = links.get(address);
        if (link == null || gatt == null) {
            return;
        }
        link.mtuCallback = callback;
        if (!gatt.requestMtu(mtu)) {
            link.post(() -> link.mtuAnswered(23, BluetoothGatt.GATT_FAILURE));
        }
    }

    /**
     * Turns on notification (or indication) for every such characteristic of the configured service,
     * one CCCD write after the other; then onNotifySuccess and onServicesDiscovered(gatt, status).
     */
    public void startNotify(T device, BleNotiftCallback<T> callback) {
        Link link = link(device);
        if (link == null || link.gatt == null) {
            return;
        }
        link.notifyCallback = callback;
        link.pending = new ArrayDeque<>();
        BluetoothGattService service = link.gatt.getService(OPTIONS.uuidService);
        if (service != null) {
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
                if ((ch.getProperties() & notify) != 0 && link.gatt.setCharacteristicNotification(ch, true)
                        && ch.getDescriptor(CCCD) != null) {
                    link.pending.add(ch.getDescriptor(CCCD));
                }
            }
        }
        link.nextNotify();
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID uuid) {
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
            if (ch != null) {
                return ch;
            }
        }
        return null;
    }

    /** Reads the configured version characteristic. */
    public void read(T device, BleReadCallback<T> callback) {
        Link link = link(device);
        BluetoothGattCharacteristic ch = link == null || !link.device.isConnected() ? null : find(link.gatt, OPTIONS.uuidReadOtaCha);
        if (ch == null) {
            callback.onReadFailed(device, "not connected or no read characteristic");
            return;
        }
        link.readCallback = callback;
        if (!link.gatt.readCharacteristic(ch)) {
            link.readCallback = null;
            callback.onReadFailed(device, "read not started");
        }
    }

    /** Writes to the characteristic with this UUID in whichever service has it; the result comes to onWriteSuccess. */
    public boolean writeByUuid(T device, byte[] data, UUID uuid) {
        Link link = link(device);
        BluetoothGattCharacteristic ch = link == null || !link.device.isConnected() ? null : find(link.gatt, uuid);
        if (ch == null) {
            return false;
        }
        synchronized (link) {
            ch.setValue(data);
            return link.gatt.writeCharacteristic(ch);
        }
    }

    /** Stops the scan and closes every connection, without callbacks. */
    public void released() {
        scanCallback = null;
        stopScan();
        for (Link link : links.values()) {
            if (link.gatt != null) {
                link.gatt.close();
            }
            link.device.setConnectionState(BleDevice.DISCONNECTED);
        }
        links.clear();
        connectedDevices.clear();
        scanDevices.clear();
    }

    private void report(Link link) {
        link.connectCallback.onConnectionChanged(link.device);
        link.connectCallback.onConnectionChanged(link.device, link.gatt);
    }

    /** Ends a connection: closes its gatt and reports the device disconnected (once). */
    private void drop(Link link) {
        if (!links.remove(link.device.getBleAddress(), link)) {
            return;
        }
        BleHandler.of().removeCallbacks(link.timeout);
        connectedDevices.remove(link.device);
        if (link.gatt != null) {
            link.gatt.close();
        }
        link.device.setConnectionState(BleDevice.DISCONNECTED);
        report(link);
    }

    /** One connection; gatt events arrive on binder threads and are handled on the main thread. */
    private class Link extends BluetoothGattCallback {
        final T device;
        final BleConnectCallback<T> connectCallback;
        volatile BluetoothGatt gatt;
        volatile boolean up;
        volatile BleMtuCallback<T> mtuCallback;
        volatile BleNotiftCallback<T> notifyCallback;
        volatile BleReadCallback<T> readCallback;
        ArrayDeque<BluetoothGattDescriptor> pending;
        final Runnable timeout = this::timedOut;

        Link(T device, BleConnectCallback<T> callback) {
            this.device = device;
            this.connectCallback = callback;
        }

        void timedOut() {
            connectCallback.onConnectTimeOut(device);
            if (gatt != null) {
                gatt.disconnect();
            }
            drop(this);
        }

        private void post(Runnable r) {
            BleHandler.of().post(() -> {
                if (links.get(device.getBleAddress()) == this) {
                    r.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            L.i(OPTIONS.logTAG, device.getBleAddress() + " state " + newState + " status " + status);
            post(() -> {
                gatt = g;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    up = true;
                    if (!g.discoverServices()) {
                        g.disconnect();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    drop(this);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> {
                if (device.isConnected()) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    g.disconnect();
                    return;
                }
                BleHandler.of().removeCallbacks(timeout);
                device.setConnectionState(BleDevice.CONNECTED);
                connectedDevices.add(device);
                report(this);
                connectCallback.onServicesDiscovered(device);
                connectCallback.onReady(device, g);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            post(() -> mtuAnswered(mtu, status));
        }

        /** Only the answer to setMTU counts; a change the phone makes by itself is ignored. */
        void mtuAnswered(int mtu, int status) {
            BleMtuCallback<T> callback = mtuCallback;
            if (callback == null) {
                return;
            }
            mtuCallback = null;
            device.setMtuSetted(true);
            callback.onMtuChanged(device, mtu, status);
            connectCallback.onMtuReady(device, gatt);
        }

        void nextNotify() {
            if (pending == null) {
                return;
            }
            BluetoothGattDescriptor descriptor = pending.poll();
            if (descriptor == null) {
                pending = null;
                notifyCallback.onNotifySuccess(gatt, device);
                notifyCallback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
                return;
            }
            boolean indicate = (descriptor.getCharacteristic().getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
            descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                nextNotify();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(this::nextNotify);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            byte[] value = ch.getValue();
            post(() -> {
                ch.setValue(value); // the value of this notification, even if another came meanwhile
                connectCallback.onCharacteristicChanged(device);
                if (notifyCallback != null) {
                    notifyCallback.onChanged(device, ch);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            post(() -> {
                if (notifyCallback != null) {
                    notifyCallback.onWriteSuccess(device, ch, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onCharacteristicRead(g, ch, ch.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            post(() -> {
                BleReadCallback<T> callback = readCallback;
                readCallback = null;
                if (callback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onReadSuccess(device, value);
                } else {
                    callback.onReadFailed(device, "read status " + status);
                }
            });
        }
    }

    /** Settings given once by Ble.options()...create(context); setters with no field here keep nothing. */
    public static class Options {
        String logTAG = "Ble";
        boolean logBleEnable = true;
        boolean autoConnect;
        long connectTimeout = 10000;
        long scanPeriod = 12000;
        UUID uuidService;
        UUID uuidReadOtaCha;

        public Options setLogTAG(String logTAG) {
            this.logTAG = logTAG;
            return this;
        }

        public Options setLogBleEnable(boolean logBleEnable) {
            this.logBleEnable = logBleEnable;
            return this;
        }

        public Options setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Options setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Options setUuidService(UUID uuid) {
            uuidService = uuid;
            return this;
        }

        /**
         * The UUID is dropped in this stub, unlike the library, whose Options keeps the one given
         * here; setUuidReadCha below drops its UUID the same way, so nothing here uses either.
         */
        public Options setUuidWriteCha(UUID uuid) {
            return this;
        }

        public Options setUuidReadCha(UUID uuid) {
            return this;
        }

        /** The version characteristic that read() reads. */
        public Options setUuidReadOtaCha(UUID uuid) {
            uuidReadOtaCha = uuid;
            return this;
        }

        /**
         * The three OTA setters from here on also drop their UUID in this stub, unlike the
         * library, whose Options keeps each one.
         */
        public Options setUuidOtaService(UUID uuid) {
            return this;
        }

        public Options setUuidOtaWriteCha(UUID uuid) {
            return this;
        }

        public Options setUuidOtaNotifyCha(UUID uuid) {
            return this;
        }

        public void create(Context context) {
            INSTANCE.context = context.getApplicationContext();
        }
    }
}

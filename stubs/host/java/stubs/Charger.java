// Stand-in for the charger (a BLE device, not rebuilt) on Robolectric's Bluetooth shadows: it
// advertises, accepts a connection, offers services AC50 and AE00, answers the version read and the
// app's encrypted frames as the app's state machines expect, and keeps what it was last sent.
package stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import csh.tiro.cc.aes;

public class Charger {
    static final UUID SERVICE = UUID.fromString("0000AC50-1212-EFDE-1523-785FEDBEDA25");
    static final UUID WRITE = UUID.fromString("0000AC52-1212-EFDE-1523-785FEDBEDA25");
    static final UUID DATA = UUID.fromString("0000AC54-1212-EFDE-1523-785FEDBEDA25");
    static final UUID NOTIFY = UUID.fromString("0000AC53-1212-EFDE-1523-785FEDBEDA25");
    static final UUID OTA_SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_WRITE = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_NOTIFY = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name, address;
    public final BluetoothDevice device;
    /** Firmware version string, e.g. "TR2204R007-238"; the version read answers it NUL-terminated. */
    public String version;
    /** Advertised bytes after FF 54 52 00 60: type, state (2 = ready), OTA byte, manufacturer. */
    public int type = 2, state = 2, ota = 0, manufacturer = 1, rssi = -50;

    /** Every frame it was sent on AC52, decrypted, in order (the app's emptied frames arrive empty). */
    public final List<byte[]> commands = new ArrayList<>();
    /** The last completed picture (or animation) and text transfer: the frames' payloads joined. */
    public byte[] picture, text;
    /** The last display command (03 which n mode speed, or 60 mode speed). */
    public byte[] display;
    public int mode = -1, speed = -1, screensaver = -1, level = -1, emptyFrames;
    /** The firmware bytes written on AE01 during the current connection. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    /** The open connection, or null. */
    public Link link;

    private final Phone phone;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Charger(Phone phone, String name, String address, String version) {
        this.phone = phone;
        this.name = name;
        this.address = address;
        this.version = version;
        device = phone.adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(gatt -> link = new Link(gatt));
    }

    /** The firmware number: the version string's digits from index 11, e.g. 238. */
    public int number() {
        try {
            return Integer.parseInt(version.substring(11));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Flags, the manufacturer field (BleConfig reads it by offset), the complete name. */
    public byte[] advertising() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] head = {2, 1, 6, 10, (byte) 0xFF, 0x54, 0x52, 0x00, 0x60, (byte) type, (byte) state,
                (byte) number(), (byte) ota, (byte) manufacturer, (byte) (n.length + 1), 9};
        byte[] bytes = Arrays.copyOf(head, head.length + n.length);
        System.arraycopy(n, 0, bytes, head.length, n.length);
        return bytes;
    }

    /** One advertisement, heard by every scan running now; false when none runs. */
    public boolean advertise() {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertising()), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(phone.adapter.getBluetoothLeScanner());
        List<ScanCallback> scans = new ArrayList<>(scanner.getScanCallbacks());
        for (ScanCallback scan : scans) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return !scans.isEmpty();
    }

    /** Handles a write, posted to the main looper after the write returned. */
    void received(Link l, UUID uuid, byte[] v) {
        if (uuid.equals(OTA_WRITE)) {
            firmware.write(v, 0, v.length);
        } else if (uuid.equals(DATA)) {
            // plain data frame: [payload length, (order,) count, payload]
            int n = v.length == 0 ? 0 : Math.min(v.length, v[0] & 0xFF);
            l.data.write(v, v.length - n, n);
            l.frames++;
            l.reply(l.textMode ? "TEXT CP" : "DAT CP");
        } else if (uuid.equals(WRITE)) {
            byte[] f = v.clone();
            aes.invCipher(f, f);
            commands.add(f);
            if (f.length == 0) {
                emptyFrames++;
            }
            if (f.length == 0 && l.frames > 0 || new String(f, StandardCharsets.US_ASCII).startsWith("DAT SP")) {
                // end of a transfer
                if (l.textMode) {
                    text = l.data.toByteArray();
                } else {
                    picture = l.data.toByteArray();
                }
                l.frames = 0;
                l.reply(l.textMode ? "TEXT CHECK OK" : "DAT CHECK OK");
            } else if (f.length == 0 || f[0] == 0x55 && f[1] == 1 && f[2] == 1 || f[0] == (byte) 0x85) {
                // a transfer announced: picture (or emptied announce) or text
                l.textMode = f.length > 0 && f[0] == (byte) 0x85;
                l.data.reset();
                l.frames = 0;
                l.reply(l.textMode ? "TEXT OK" : "DAT OK");
            } else if (f[0] == 0x02) {
                level = f[1];
            } else if (f[0] == 0x51) {
                screensaver = f[1];
            } else if (f[0] == 0x03) {
                display = f;
                mode = f[3];
                speed = f[4];
            } else if (f[0] == 0x60) {
                display = f;
                mode = f[1];
                speed = f[2];
            }
        }
    }

    /**
     * One connection: its services, and the app's gatt callback wrapped to see every write (it
     * forwards the callbacks that the shadow gives for the app's requests).
     */
    public class Link extends BluetoothGattCallback {
        public final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify = characteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean textMode, reported;
        int frames;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            firmware.reset();
            BluetoothGattService ac50 = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ac50.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
            ac50.addCharacteristic(characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE));
            ac50.addCharacteristic(notify);
            BluetoothGattService ae00 = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic otaNotify = characteristic(OTA_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            ae00.addCharacteristic(characteristic(OTA_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
            ae00.addCharacteristic(otaNotify);
            shadow.addDiscoverableService(ac50);
            shadow.addDiscoverableService(ae00);
            shadow.allowCharacteristicNotification(notify);
            shadow.allowCharacteristicNotification(otaNotify);
            notify.setValue(versionBytes());
            shadow.setGattCallback(this);
            main.post(() -> shadow.notifyConnection(address));
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            return c;
        }

        private byte[] versionBytes() {
            return (version + "\0").getBytes(StandardCharsets.US_ASCII);
        }

        /** Pushes a frame, padded to 16 bytes and encrypted, as a notification on AC53. */
        void send(byte[] plain) {
            if (!((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected()) {
                return;
            }
            byte[] frame = Arrays.copyOf(plain, 16);
            aes.cipher(frame, frame);
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify, frame);
        }

        void reply(String ascii) {
            send(ascii.getBytes(StandardCharsets.US_ASCII));
        }

        /** USB report 01 01 00 h m s: how long ago the phone's cable was plugged. */
        void usbReport() {
            long s = Math.max(0, (System.currentTimeMillis() - phone.plugTime) / 1000);
            send(new byte[]{1, 1, 0, (byte) (s / 3600), (byte) (s / 60 % 60), (byte) (s % 60)});
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone();
            UUID uuid = c.getUuid();
            app.onCharacteristicWrite(g, c, status);
            main.post(() -> received(this, uuid, v));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (d.getCharacteristic() == notify && !reported
                    && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                reported = true;
                main.post(this::usbReport);
            }
        }

        /** The version read: AC53 holds the version string while it is read. */
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
            if (c == notify) {
                v = versionBytes();
                c.setValue(v);
            }
            app.onCharacteristicRead(g, c, v, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}

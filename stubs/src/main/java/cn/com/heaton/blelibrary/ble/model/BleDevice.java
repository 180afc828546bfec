// Stand-in for the BLE central library (cn.com.heaton.blelibrary): one remote device as the app sees it.
package cn.com.heaton.blelibrary.ble.model;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    /** Connection states; connected sorts above the others (ConnectDialog sorts descending). */
    public static final int DISCONNECTED = 2503;
    public static final int CONNECTING = 2504;
    public static final int CONNECTED = 2505;

    private final BluetoothDevice bluetoothDevice;
    private String bleName;
    private volatile int connectionState = DISCONNECTED;
    private int rssi;
    private int shoeType;
    private int state;
    private boolean ota;
    private String otaVersion;
    private boolean mtuSetted;
    private boolean mtuStatus;

    public BleDevice(BluetoothDevice device, String name) {
        bluetoothDevice = device;
        bleName = name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getBleAddress() {
        return bluetoothDevice.getAddress();
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public boolean isConnected() {
        return connectionState == CONNECTED;
    }

    public boolean isDisconnected() {
        return connectionState == DISCONNECTED;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getShoeType() {
        return shoeType;
    }

    public void setShoeType(int shoeType) {
        this.shoeType = shoeType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Not kept: nothing reads it. */
    public void setManufacturer(int manufacturer) {
    }

    public boolean isOTA() {
        return ota;
    }

    public void setOTA(boolean ota) {
        this.ota = ota;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public boolean isMtuSetted() {
        return mtuSetted;
    }

    public void setMtuSetted(boolean mtuSetted) {
        this.mtuSetted = mtuSetted;
    }

    public boolean isMtuStatus() {
        return mtuStatus;
    }

    public void setMtuStatus(boolean mtuStatus) {
        this.mtuStatus = mtuStatus;
    }
}

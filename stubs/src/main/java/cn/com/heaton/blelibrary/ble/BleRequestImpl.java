// Stand-in for the BLE central library (cn.com.heaton.blelibrary): its request object, which
// Ble.getBleRequest() hands out; the app calls nothing on it.
package cn.com.heaton.blelibrary.ble;

public class BleRequestImpl {
}

// Stand-in for the BLE central library (cn.com.heaton.blelibrary): byte formatting helpers.
package cn.com.heaton.blelibrary.ble.utils;

public class ByteUtils {
    /** "0A FF 12" style; "" for null. */
    public static String BinaryToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }

    /** Each byte as one ASCII character. */
    public static String byteArray2ASCIIStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }
}

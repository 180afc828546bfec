/*
 * Scans raw BLE advertising bytes for a manufacturer-specific data structure that starts with a
 * fixed four-byte product prefix. Each parser walks the record as length-prefixed structures: a
 * length byte, then that many bytes, the first being the structure type. matchProduct reports
 * whether such a structure exists, getDeviceType reads the byte after the prefix, and
 * getDeviceOTAVersion reads a byte chosen by the caller. Any exception during parsing is printed
 * and becomes false or 0.
 */
package com.dravavex.smartcharger.ble;

public class BleConfig {


    public static final int BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;//厂商数据;
    /**
     * Compared against result[1] through result[4] of a manufacturer-specific structure, the bytes
     * right after its type byte.
     */
    public final static byte[] BROADCAST_AiTURE_PRODUCT = {(byte) 0x54, (byte) 0x52, (byte) 0, (byte) 0x60};//数据解析 product


    public static boolean matchProduct(byte[] scanRecord) {
        try {
            if (scanRecord != null && (scanRecord.length > 0)) {
                int offset = 0;
                while (offset < (scanRecord.length)) {
                    // A zero length byte consumes nothing more, so parsing moves straight to the
                    // next byte and zero padding after the last structure runs out the loop.
                    int fieldLen = scanRecord[offset++] & 0xFF;

                    if (fieldLen > 0) {
                        // A legacy advertising payload holds at most 31 bytes, so a larger length
                        // cannot be valid and parsing stops.
                        if (fieldLen > 31) {
                            break;
                        }

                        byte[] result = new byte[fieldLen];
                        for (int i = 0; i < fieldLen; i++) {
                            // If the length runs past the end of the record, this read throws
                            // ArrayIndexOutOfBoundsException, and the catch below turns that into
                            // false.
                            result[i] = scanRecord[offset++];
                        }

                        int fieldType = result[0] & 0xFF;
                        // Requiring fieldLen above 4 guarantees that result has indexes 1 to 4 for
                        // the prefix comparison.
                        if (fieldLen > BROADCAST_AiTURE_PRODUCT.length && fieldType == BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA) { //返回 result[0] is 255
                            boolean productResult = true;
                            for (int i = 0; i < BROADCAST_AiTURE_PRODUCT.length; i = i + 1) {
                                // Once a byte mismatches, productResult stays false for the rest
                                // of the loop.
                                if (!productResult || result[i + 1] != BROADCAST_AiTURE_PRODUCT[i]) {
                                    productResult = false;
                                } else {
                                    productResult = true;
                                }
                            }
                            if (productResult) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isType2025(byte[] data) {
        return false;
    }

    /**
     * Example: the record {0x06, 0xFF, 0x54, 0x52, 0x00, 0x60, 0x03} gives fieldLen 6 and type
     * 0xFF, result[1..4] match the prefix, so result[5], 0x03, is returned. 0 also comes back when
     * nothing matches, so a type of 0 cannot be told apart from no match.
     */
    public static int getDeviceType(byte[] scanRecord) {
        try {
            if (scanRecord != null && (scanRecord.length > 0)) {
                int offset = 0;
                while (offset < (scanRecord.length)) {
                    int fieldLen = scanRecord[offset++] & 0xFF;
                    if (fieldLen > 0) {
                        if (fieldLen > 31) {
                            break;
                        }
                        byte[] result = new byte[fieldLen];
                        for (int i = 0; i < fieldLen; i++) {
                            result[i] = scanRecord[offset++];
                        }
                        int fieldType = result[0] & 0xFF;
                        if (fieldLen > BROADCAST_AiTURE_PRODUCT.length && fieldType == BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA) { //返回 result[0] is 255
                            boolean productResult = true;
                            for (int i = 0; i < BROADCAST_AiTURE_PRODUCT.length; i = i + 1) {
                                if (!productResult || result[i + 1] != BROADCAST_AiTURE_PRODUCT[i]) {
                                    productResult = false;
                                } else {
                                    productResult = true;
                                }

                                // Returns only once the last prefix byte has matched too.
                                if (productResult && i == BROADCAST_AiTURE_PRODUCT.length - 1) {
                                    // A five-byte structure matches the prefix but has no byte
                                    // after it, so parsing moves on to the next structure. The
                                    // returned byte is signed, so values from 0x80 up come back
                                    // negative.
                                    if (fieldLen >= 6) {
                                        // 产品标识之后的一个字节为设备类型
                                        return result[6 - 1];
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * index counts from the structure's type byte, so index 5 reads the same byte as
     * getDeviceType. An index at or beyond fieldLen skips the structure, a negative index throws
     * and yields 0, and the signed byte makes values from 0x80 up negative.
     */
    public static int getDeviceOTAVersion(byte[] scanRecord, int index) {
        try {
            if (scanRecord != null && (scanRecord.length > 0)) {
                int offset = 0;
                while (offset < (scanRecord.length)) {
                    int fieldLen = scanRecord[offset++] & 0xFF;
                    if (fieldLen > 0) {
                        if (fieldLen > 31) {
                            break;
                        }

                        byte[] result = new byte[fieldLen];
                        for (int i = 0; i < fieldLen; i++) {
                            result[i] = scanRecord[offset++];
                        }

                        int fieldType = result[0] & 0xFF;
                        if (fieldLen > BROADCAST_AiTURE_PRODUCT.length && fieldType == BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA) { //返回 result[0] is 255
                            boolean productResult = true;
                            for (int i = 0; i < BROADCAST_AiTURE_PRODUCT.length; i = i + 1) {
                                if (!productResult || result[i + 1] != BROADCAST_AiTURE_PRODUCT[i]) {
                                    productResult = false;
                                } else {
                                    productResult = true;
                                }

                                if (productResult && i == BROADCAST_AiTURE_PRODUCT.length - 1) {
                                    if (fieldLen > index) {
                                        return result[index];
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}

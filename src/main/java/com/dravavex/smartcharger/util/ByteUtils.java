/*
 * Static helpers that convert between byte arrays, ints, shorts, hex strings and bit strings. Byte
 * order differs by method: bytes2Short2, byte2int and int2byte put the low byte first, while
 * short2Bytes puts the high byte first. The bit helpers pair up: byteToBitArray yields 7 bits, and
 * getByteByArray rebuilds a byte from them with a leading 0. Several methods also log through
 * LogUtil.
 */
package com.dravavex.smartcharger.util;

public class ByteUtils {
    // ------------------------------------------------------byte转short-----------------------------------------------------------------

    /**
     * byte[]转short（低位在前）
     */
    public static short bytes2Short2(byte[] res) {
        // Needs at least two bytes; for example, {0x34, 0x12} gives 0x1234.
        int targets = 0;
        targets |= (res[1] & 0xff) << 8;
        targets |= res[0] & 0xff;
        return (short) targets;
    }

    /**
     * 将二进制转换为十六进制字符输出
     */
    public static String BinaryToHexString(byte[] bytes) {
        // Each byte becomes two uppercase digits plus a space, so {0x0A, 0xFF} gives "0A FF " with
        // a trailing space; an empty array gives "".
        String hexStr = "0123456789ABCDEF";
        String result = "";
        String hex = "";
        for (byte b : bytes) {
            hex = String.valueOf(hexStr.charAt((b & 0xF0) >> 4));
            hex += String.valueOf(hexStr.charAt(b & 0x0F));
            result += hex + " ";
        }
        return result;
    }

    /**
     * 将数组中前四个字节转换为一个int数值
     */
    public static int byte2int(byte[] res) {
        // 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000
        int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示按位或
                | ((res[2] << 24) >>> 8) | (res[3] << 24);
        // res[0] becomes the lowest byte and res[3] the highest, so {0x01, 0x02, 0x03, 0x04} gives
        // 0x04030201. The masks and >>> stop sign bits from res[1] and res[2] spreading upward.
        // This is the inverse of int2byte.
        return targets;
    }

    /**
     * byte[]-->HexStr
     */
    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        // No separators are added, so {0x0A, 0xFF} gives "0AFF".
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 比较byte数组
     */
    public static boolean equals(byte[] bytes1, byte[] bytes2) {
        // Returns true when both arrays have the same length and contents; if either is null,
        // including both, it returns false.
        return bytes1 != null && bytes2 != null && byteArrayToHexStr(bytes1).equals(byteArrayToHexStr(bytes2));
    }

    /**
     * 根据byte数组按照LSB方式生成一个byte
     *
     * @param data byte数组（元素只限定为"0"或"1"）
     * @return 按照LSB方式生成的byte
     */
    public static byte getByteByArray(byte[] data) {
        // The elements are appended in reverse, so the last one ends up as the most significant
        // bit. For example, 7 elements {1,0,1,0,0,0,0} give "00000101", which is 5. Three elements
        // give a 4-char string; any other length ends at 0 in bitToByte. Elements other than 0 or
        // 1 make the parse throw.
        StringBuffer sb = new StringBuffer();
        byte res = 0;
        if (data != null) {
            sb.append("0");
            for (int i = data.length - 1; i >= 0; i--) {
                sb.append("" + data[i]);
            }
            res = bitToByte(sb.toString());
        }
        LogUtil.d("getByteByArray:" + sb.toString());
        return res;
    }

    /**
     * bit转换成byte
     * 将一个4位或8位的二进制数（字符串）转换为byte
     */
    public static byte bitToByte(String byteStr) {
        if (byteStr == null)
            return 0;
        int re, len;
        len = byteStr.length();
        // Any other length returns 0, which cannot be told apart from a valid "0000".
        if (len != 4 && len != 8) {
            return 0;
        }
        if (len == 8) {// 8 bit处理
            if (byteStr.charAt(0) == '0') {// 正数
                re = Integer.parseInt(byteStr, 2);
            } else {// 负数
                // A leading 1 is read as two's complement, so "11111111" gives 255 - 256 = -1.
                re = Integer.parseInt(byteStr, 2) - 256;
            }
        } else {// 4 bit处理
            re = Integer.parseInt(byteStr, 2);
        }
        return (byte) re;
    }

    /**
     * byte转bitarray
     * 从上到下，表示从bit0，到bit6（向量的第0，1，2，3，4，5，6）
     */
    public static byte[] byteToBitArray(byte bb) {
        // Only bits 0 to 6 are extracted; bit 7 is dropped.
        byte[] array = new byte[7];
        array[0] = (byte) (bb & 0x01);
        array[1] = (byte) ((bb >> 1) & 0x01);
        array[2] = (byte) ((bb >> 2) & 0x01);
        array[3] = (byte) ((bb >> 3) & 0x01);
        array[4] = (byte) ((bb >> 4) & 0x01);
        array[5] = (byte) ((bb >> 5) & 0x01);
        array[6] = (byte) ((bb >> 6) & 0x01);
        LogUtil.d("byte转bitArray:" + BinaryToHexString(array));
        return array;
    }

    //取高4位
    public static int getHeight4(byte bb) {
        int i = (bb & 0xf0) >> 4;
        LogUtil.d("高4位：" + i);
        return i;
    }

    //取低4位
    public static int getLow4(byte bb) {
        int i = (bb & 0x0f);
        LogUtil.d("低4位：" + i);
        return i;
    }

    //处理byte的高低位
    public static byte getLowByte(byte bb) {
        // Swaps the two nibbles, so 0x12 becomes 0x21.
        int i = (getLow4(bb) << 4) | getHeight4(bb);
        byte b = (byte) i;
        LogUtil.d("处理后的低位在前：" + b);
        return b;
    }

    /**
     * 把一个int值按低位在前的顺序存放到4byte数组中
     */
    public static byte[] int2byte(int value) {
        byte[] array = new byte[4];
        array[0] = (byte) (value & 0xff);
        array[1] = (byte) (value >> 8 & 0xff);
        array[2] = (byte) (value >> 16 & 0xff);
        // The low byte goes first, so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        array[3] = (byte) (value >>> 24);
        return array;
    }

    public static byte[] short2Bytes(short i) {
        byte[] result = new byte[2];
        // The high byte goes first, so 0x1234 gives {0x12, 0x34}; this is the reverse of the order
        // bytes2Short2 reads.
        result[0] = (byte) ((i >> 8) & 0xFF);
        result[1] = (byte) (i & 0xFF);
        return result;
    }
}

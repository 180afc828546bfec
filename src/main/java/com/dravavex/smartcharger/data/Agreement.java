/*
 * Builds the byte frames the app sends to the charger over BLE and reads the frames that come
 * back, as static helpers with no shared state. Nearly every builder returns a new 16-byte array.
 * Byte 0 counts the meaningful bytes after it: a fixed marker, then any parameters, then zero
 * padding. The parse methods ignore byte 0 and match the marker from index 1, returning a code, a
 * value or null when it differs. getEncryptData and getDecodeData wrap frames for the link, and
 * getDiyBytes1248 packs a pixel grid into the bitmap sent as DIY data.
 */
package com.dravavex.smartcharger.data;

import com.dravavex.smartcharger.bean.SwitchLight;
import com.dravavex.smartcharger.util.LogUtil;

import csh.tiro.cc.aes;

public class Agreement {
    /**
     * The three DIY frames share one 5-byte marker and differ only in byte 6: 1 to enter, 0 to
     * exit, 2 to exit and save. Byte 0 is 6 because the marker plus the selector fill bytes 1 to
     * 6.
     */
    public static byte[] getEnterDiyCommand(){
        return new byte[]{6,(byte)0x53,(byte)0x4D,(byte)0x56,(byte)0x45,(byte)0x57,1,0,0,0,0,0,0,0,0,0};
    }
    public static byte[] getExitDiyCommand(){
        return new byte[]{6,(byte)0x53,(byte)0x4D,(byte)0x56,(byte)0x45,(byte)0x57,0,0,0,0,0,0,0,0,0,0};
    }
    public static byte[] getExitDiyAndSaveCommand(){
        return new byte[]{6,(byte)0x53,(byte)0x4D,(byte)0x56,(byte)0x45,(byte)0x57,2,0,0,0,0,0,0,0,0,0};
    }
    public static byte[] getStopRhythmCommand(){
        return new byte[]{5,(byte)0x53,(byte)0x54,(byte)0x4F,(byte)0x50,(byte)0x52,0,0,0,0,0,0,0,0,0,0};
    }
    /**
     * Only command values 1 and 2 produce a frame; any other value returns null, so callers must
     * check before writing. The two frames share their first four marker bytes and differ in
     * length, which is why byte 0 is 8 for one and 9 for the other.
     */
    public static byte[] getWhichCommand(int command){

        byte[] bytes ;
        if(command==1){
            bytes = new byte[]{8,(byte)0x4C,(byte)0x45,(byte)0x44,(byte)0x46,(byte)0x49,(byte)0x52,(byte)0x53,(byte)0x54,0,0,0,0,0,0,0};
        }else if(command==2){
            bytes = new byte[]{9,(byte)0x4C,(byte)0x45,(byte)0x44,(byte)0x53,(byte)0x45,(byte)0x43,(byte)0x4F,(byte)0x4E,(byte)0x44,0,0,0,0,0,0};
        }else{
            bytes = null;
        }

        return bytes;
    }
    /**
     * Both status and time are cast to a single byte, so only their low 8 bits reach the device;
     * for example, a time of 300 is sent as 44.
     */
    public static byte[] getCallPhone(int status,int time){
        LogUtil.e("status:"+status+" time:"+time);
        return new byte[]{6,(byte)0x43,(byte)0x41,(byte)0x4C,(byte)0x4C,(byte)status,(byte)time,0,0,0,0,0,0,0,0,0};
    }
    /**
     * Byte 0 is never examined. Bytes 1 to 5 form a shared prefix, and the bytes after it select
     * which fixed code is returned. The first pattern needs at least 10 bytes and the others 11.
     * The length test comes first in each condition, so shorter arrays never index out of range.
     * Patterns are tried in order and the first match wins; null or no match gives -1.
     */
    public static int parseType(byte[] bytes) {
        if (bytes == null) {
            return -1;
        }
        if (10 <= bytes.length && bytes[1] == (byte) 0x53 && bytes[2] == (byte) 0x54 && bytes[3] == (byte) 0x59 && bytes[4] == (byte) 0x50 && bytes[5] == (byte) 0x45 && bytes[6] == (byte) 0x35 && bytes[7] == (byte) 0x58 && bytes[8] == (byte) 0x33 && bytes[9] == (byte) 0x36) {
            return 536;
        }
        if (11 <= bytes.length && bytes[1] == (byte) 0x53 && bytes[2] == (byte) 0x54 && bytes[3] == (byte) 0x59 && bytes[4] == (byte) 0x50 && bytes[5] == (byte) 0x45 && bytes[6] == (byte) 0x31 && bytes[7] == (byte) 0x32 && bytes[8] == (byte) 0x58 && bytes[9] == (byte) 0x34 && bytes[10] == (byte) 0x38) {
            return 1248;
        }
        if (11 <= bytes.length && bytes[1] == (byte) 0x53 && bytes[2] == (byte) 0x54 && bytes[3] == (byte) 0x59 && bytes[4] == (byte) 0x50 && bytes[5] == (byte) 0x45 && bytes[6] == (byte) 0x31 && bytes[7] == (byte) 0x34 && bytes[8] == (byte) 0x58 && bytes[9] == (byte) 0x35 && bytes[10] == (byte) 0x36) {
            return 1456;
        }
        if (11 <= bytes.length && bytes[1] == (byte) 0x53 && bytes[2] == (byte) 0x54 && bytes[3] == (byte) 0x59 && bytes[4] == (byte) 0x50 && bytes[5] == (byte) 0x45 && bytes[6] == (byte) 0x31 && bytes[7] == (byte) 0x36 && bytes[8] == (byte) 0x58 && bytes[9] == (byte) 0x36 && bytes[10] == (byte) 0x34) {
            return 1664;
        }
        return -1;
    }

    /**
     * Unlike the other builders, this frame is exactly 6 bytes long with no zero padding.
     */
    public static byte[] getTypeCommand() {
        return new byte[]{5,(byte)0x53,(byte)0x54,(byte)0x59,(byte)0x50,(byte)0x45};
    }

    /**
     * The two frames share four marker bytes. The on frame adds one more byte (count 5) and the
     * off frame adds two (count 6).
     */
    public static byte[] getLightSwitch(boolean isOn){
        byte[] bytes;
        if(isOn){
             bytes = new byte[]{5,(byte)0x4C,(byte)0x45,(byte)0x44,(byte)0x4F,(byte)0x4E,0,0,0,0,0,0,0,0,0,0};
        }else{
             bytes  = new byte[]{6,(byte)0x4C,(byte)0x45,(byte)0x44,(byte)0x4F,(byte)0x46,(byte)0x46,0,0,0,0,0,0,0,0,0};
        }
        return  bytes;
    }

    /**
     * Returns byte 5 as a signed value once bytes 1 to 4 match, so status bytes 128 to 255 come
     * back negative. A status of 0xFF cannot be told apart from the -1 returned for null, short or
     * unmatched input.
     */
    public static int parseReadMcuStatus(byte[] data){
        if (data == null) {
            return -1;
        }
        if (6 <= data.length && data[1] == (byte) 0x51 && data[2] == (byte) 0x55 && data[3] == (byte) 0x45 && data[4] == (byte) 0x52) {
            return data[5];
        }
        return -1;
    }
    /**
     * Same rules as parseReadMcuStatus, but with a different four-byte marker at indices 1 to 4.
     */
    public static int parseNotifiyMcuStatus(byte[] data){
        if (data == null) {
            return -1;
        }
        if (6 <= data.length && data[1] == (byte) 0x50 && data[2] == (byte) 0x41 && data[3] == (byte) 0x49 && data[4] == (byte) 0x52) {
            return data[5];
        }
        return -1;
    }

    public static byte[] getFlashLight(boolean isOn) {
        byte[] bytes;
        if(isOn){
            bytes = new byte[]{7, (byte) 0x4C, (byte) 0x49, (byte) 0x47, (byte) 0x48, (byte) 0x54, (byte) 0x4F, (byte) 0x4E, 0, 0, 0, 0, 0, 0, 0, 0};
        }else{
            bytes = new byte[]{8, (byte) 0x4C, (byte) 0x49, (byte) 0x47, (byte) 0x48, (byte) 0x54, (byte) 0x4F, (byte) 0x46, (byte) 0x46, 0, 0, 0, 0, 0, 0, 0};
        }

        return bytes;
    }

    /**
     * Byte 5 selects a mode under this shared four-byte marker. Other builders reuse the marker
     * with selectors 2, 3, 4, 7, 8 and 9, and getContentCommand lets the caller pass the selector
     * directly.
     */
    public static byte[] getScreenCommand() {
        return new byte[]{5,(byte)0x4D,(byte)0x4F,(byte)0x44,(byte)0x45,1,0,0,0,0,0,0,0,0,0,0};
    }

    /**
     * The time is split big-endian through int2Bytes, with the high byte at index 6 and the low
     * byte at index 7; for example, 1000 gives 3 and 232. Selector 2 sits in byte 5, where
     * getScreenCommand uses 1.
     */
    public static byte[] getFlashingScreenCommand(int time) {
        byte[] timeBytes = int2Bytes(time);
        return new byte[]{7,(byte)0x4D,(byte)0x4F,(byte)0x44,(byte)0x45,2,timeBytes[0],timeBytes[1],0,0,0,0,0,0,0,0};
    }

    /**
     * Produces exactly the same bytes as getInversionCommand and getEvert.
     */
    public static byte[] getPositiveCommand() {
        return new byte[]{5,(byte)0x45,(byte)0x56,(byte)0x45,(byte)0x52,(byte)0x54,0,0,0,0,0,0,0,0,0,0};
    }

    public static byte[] getInversionCommand() {
        return new byte[]{5,(byte)0x45,(byte)0x56,(byte)0x45,(byte)0x52,(byte)0x54,0,0,0,0,0,0,0,0,0,0};
    }

    public static byte[] getRpCommand() {
        return new byte[]{5,(byte)0x4D,(byte)0x4F,(byte)0x44,(byte)0x45,(byte)0x07,0,0,0,0,0,0,0,0,0,0};
    }

    public static byte[] getEvert() {
        return new byte[]{5,(byte)0x45,(byte)0x56,(byte)0x45,(byte)0x52,(byte)0x54,0,0,0,0,0,0,0,0,0,0};
    }

    /**
     * The speed, like the parameters of getLight and getImageCommand, is truncated to one byte, so
     * 256 is sent as 0 and 300 as 44.
     */
    public static byte[] getSpeed(int speed) {
        LogUtil.e("speed:"+(byte)speed);
        return new byte[]{6,(byte)0x53,(byte)0x50,(byte)0x45,(byte)0x45,(byte)0x44,(byte)speed,0,0,0,0,0,0,0,0,0};
    }

    public static byte[] getLight(int light) {
        LogUtil.e("speed:"+(byte)light);
        return new byte[]{6,(byte)0x4C,(byte)0x49,(byte)0x47,(byte)0x48,(byte)0x54,(byte)light,0,0,0,0,0,0,0,0,0};
    }

    public static byte[] getImageCommand(int dress) {
        LogUtil.e("speed:"+(byte)dress);
        return new byte[]{5,(byte)0x41,(byte)0x4E,(byte)0x49,(byte)0x4D,(byte)dress,0,0,0,0,0,0,0,0,0,0};
    }

    /**
     * Hour, minute and second each take one byte at indices 5 to 7 with no range check, so
     * out-of-range values reach the device modulo 256.
     */
    public static byte[] getTimeCommand(int hour,int min,int sec) {
        LogUtil.e("hour:"+(byte)hour+" min:"+min+" second:"+sec);
        return new byte[]{7,(byte)0x54,(byte)0x49,(byte)0x4D,(byte)0x45,(byte)hour,(byte)min,(byte)sec,0,0,0,0,0,0,0,0};
    }

    public static byte[] readTimerLight() {
        return new byte[]{4,(byte)0x53,(byte)0x54,(byte)0x53,(byte)0x43,0,0,0,0,0,0,0,0,0,0,0};
    }

    /**
     * Replies to this request are recognised by isVersion, getSPIVersion and getOTAVersion, which
     * match the same three marker bytes at indices 1 to 3.
     */
    public static byte[] getVersion() {
        return new byte[]{3,(byte)0x56,(byte)0x45,(byte)0x52,0,0,0,0,0,0,0,0,0,0,0,0};
    }
    /**
     * Splits the value into a high and a low byte by dividing by 256, so 300 gives {1, 44}. Values
     * above 65535 lose their upper bits because the quotient is cast to a byte; 70000 gives {17,
     * 112}.
     */
    public static byte[] int2Bytes(int i) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte)(i/256);
        bytes[1] = (byte)(i%256);
        return bytes;
    }

    /**
     * Writes the low 32 bits least significant byte first, so 0x01020304 becomes {4, 3, 2, 1};
     * higher bits of the long are dropped.
     */
    public static byte[] int4Bytes(long value)
    {
        byte[] src = new byte[4];
        src[0] = (byte) (value>>0&0xFF);
        src[1] = (byte) (value>>8&0xFF);
        src[2] = (byte) (value>>16&0xFF);
        src[3] = (byte) (value>>24&0xFF);
        return src;
    }

    /**
     * The same array is passed to aes.cipher as both input and output, and that same reference is
     * returned rather than a new array.
     */
    public static byte[] getEncryptData(byte[] data){
        aes.cipher(data,data);
        return data;
    }
    /**
     * Mirrors getEncryptData using aes.invCipher, again returning the array it was given;
     * DiyAgreement copies incoming data before calling this.
     */
    public static byte[] getDecodeData(byte[] data){
        aes.invCipher(data,data);
        return data;
    }
    /**
     * Requires more than 8 bytes and a four-byte marker at indices 1 to 4; byte 2 of this marker
     * differs from the one getTimerLightSwitch writes. Otherwise it returns null. A zero in byte 5
     * means not set and any other value means set; bytes 6 and 7 become hour and minute as signed
     * bytes.
     */
    public static SwitchLight getTimerLight(byte[] data){
        if(data!=null&&data.length>8&&data[1]==(byte)0x53&&data[2]==(byte)0x42&&data[3]==(byte)0x48&&data[4]==(byte)0x44) {
            LogUtil.d("SBHD");
            SwitchLight switchLight = new SwitchLight();
            switchLight.setName("SBHD");
            if (data[5] == 0) {
                switchLight.setIsSetting(false);
            } else {
                switchLight.setIsSetting(true);
            }
            switchLight.setHour(data[6]);
            switchLight.setMin(data[7]);
            LogUtil.d("===="+"switchLight:"+switchLight.toString());
            return switchLight;
        }

        return null;
    }
    /**
     * Needs more than 8 bytes. Both replies share the four bytes at indices 1 to 4, and only byte
     * 5 decides between the two names, so anything else falls through to the final return.
     */
    public static String getLight(byte[] data){
        if(data!=null&&data.length>8){
            if(data[1]==(byte)0x4C&&data[2]==(byte)0x45&&data[3]==(byte)0x44&&data[4]==(byte)0x4F&&data[5]==(byte)0x4E) {
               return "LEDON";
            }else if(data[1]==(byte)0x4C&&data[2]==(byte)0x45&&data[3]==(byte)0x44&&data[4]==(byte)0x4F&&data[5]==(byte)0x46){
                return "LEDOFF";
            }
        }

        return "";
    }
    /**
     * Requires more than 8 bytes, while getSPIVersion and getOTAVersion accept anything longer
     * than 5 bytes with the same marker.
     */
    public static boolean isVersion(byte[] data){
        if(data!=null&&data.length>8&&data[1]==(byte)0x56&&data[2]==(byte)0x45&&data[3]==(byte)0x52){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Returns byte 4 as a signed value, or 0 when the marker does not match; getOTAVersion reads
     * byte 5 the same way.
     */
    public static int getSPIVersion(byte[] data){
        if(data!=null&&data.length>5&&data[1]==(byte)0x56&&data[2]==(byte)0x45&&data[3]==(byte)0x52){
            return data[4];
        }else {
            return 0;
        }
    }
    public static int getOTAVersion(byte[] data){
        if(data!=null&&data.length>5&&data[1]==(byte)0x56&&data[2]==(byte)0x45&&data[3]==(byte)0x52){
            return data[5];
        }else {
            return 0;
        }
    }
    // Packs each pair of 12-pixel rows into three bytes as a bitmap
    public static byte[] getDiyBytes1248(byte[] curList) {
        if (curList == null) {
            return null;
        }
        // The default buffer holds 72 bytes, three for every 24 input entries, so it fits at most
        // 576 entries. Exactly 1152 entries get a 144-byte buffer; any other length above 576
        // needs more room than is allocated.
        byte[] packed = new byte[72];
        if (curList.length==1152){
            packed = new byte[144];
        }
        int index = 0;
        byte firstRowBits = 0;
        byte rightNibbles = 0;
        byte secondRowBits = 0;
        // Entries are handled in groups of 12: partValue counts groups, and isLeft is true on the
        // second (odd) group of each pair. Only a value of exactly 1 sets a bit. Entries 0 to 7
        // fill a whole byte from the top bit down. Entries 8 to 11 fill a nibble of rightNibbles: the
        // high nibble for the even group and the low nibble for the odd group.
        for (int i = 0; i < curList.length; i++) {
            int partValue = i / 12;
            boolean isLeft = partValue % 2 == 0 ? false : true;
            int subValue = i % 12;
                if (curList[i] == 1) {
                    if (isLeft == false) {
                        switch (subValue) {
                            case 0:
                                firstRowBits = (byte) (firstRowBits | 0X80);
                                break;
                            case 1:
                                firstRowBits = (byte) (firstRowBits | 0X40);
                                break;
                            case 2:
                                firstRowBits = (byte) (firstRowBits | 0X20);
                                break;
                            case 3:
                                firstRowBits = (byte) (firstRowBits | 0X10);
                                break;
                            case 4:
                                firstRowBits = (byte) (firstRowBits | 0X08);
                                break;
                            case 5:
                                firstRowBits = (byte) (firstRowBits | 0X04);
                                break;
                            case 6:
                                firstRowBits = (byte) (firstRowBits | 0X02);
                                break;
                            case 7:
                                firstRowBits = (byte) (firstRowBits | 0X01);
                                break;
                            case 8:
                                rightNibbles = (byte) (rightNibbles | 0X80);
                                break;
                            case 9:
                                rightNibbles = (byte) (rightNibbles | 0X40);
                                break;
                            case 10:
                                rightNibbles = (byte) (rightNibbles | 0X20);
                                break;
                            case 11:
                                rightNibbles = (byte) (rightNibbles | 0X10);
                                break;
                        }
                    } else if (isLeft == true) {
                        switch (subValue) {
                            //第二行左边
                            case 0:
                                secondRowBits = (byte) (secondRowBits | 0X80);
                                break;
                            case 1:
                                secondRowBits = (byte) (secondRowBits | 0X40);
                                break;
                            case 2:
                                secondRowBits = (byte) (secondRowBits | 0X20);
                                break;
                            case 3:
                                secondRowBits = (byte) (secondRowBits | 0X10);
                                break;
                            case 4:
                                secondRowBits = (byte) (secondRowBits | 0X08);
                                break;
                            case 5:
                                secondRowBits = (byte) (secondRowBits | 0X04);
                                break;
                            case 6:
                                secondRowBits = (byte) (secondRowBits | 0X02);
                                break;
                            case 7:
                                secondRowBits = (byte) (secondRowBits | 0X01);
                                break;
                            //第一行右边
                            case 8:
                                rightNibbles = (byte) (rightNibbles | 0X08);
                                break;
                            case 9:
                                rightNibbles = (byte) (rightNibbles | 0X04);
                                break;
                            case 10:
                                rightNibbles = (byte) (rightNibbles | 0X02);
                                break;
                            case 11:
                                rightNibbles = (byte) (rightNibbles | 0X01);
                                break;
                        }
                    }
                }
            // The three bytes are written out only after the last entry of an odd group, so an
            // incomplete trailing pair is dropped. Example: with only entries 0 and 20 set, entry
            // 20 falls in group 1 at position 8, so the first output bytes are 0x80, 0x08, 0x00.
            if(isLeft==true&&subValue==11) {
                packed[index] = firstRowBits;
                index++;
                packed[index] = rightNibbles;
                index++;
                packed[index] = secondRowBits;
                index++;
                firstRowBits = 0;
                rightNibbles = 0;
                secondRowBits = 0;
            }
        }
        return packed;
    }

    /**
     * Byte 6 carries the time as one byte after mode selector 9; getConnectRollToRightCommand is
     * identical except that it uses selector 8.
     */
    public static byte[] getConnectRollToLeftCommand(int time) {
        return new byte[]{6,(byte)0x4D,(byte)0x4F,(byte)0x44,(byte)0x45,9,(byte)time,0,0,0,0,0,0,0,0,0};
    }
    public static byte[] getConnectRollToRightCommand(int time) {
        return new byte[]{6,(byte)0x4D,(byte)0x4F,(byte)0x44,(byte)0x45,8,(byte)time,0,0,0,0,0,0,0,0,0};
    }
    public static byte[] getContentCommand(int dress) {
        return new byte[]{5,(byte)0x4D,(byte)0x4F,(byte)0x44,(byte)0x45,(byte)dress,0,0,0,0,0,0,0,0,0,0};
    }
    public static byte[] getLightCommand(int dress) {
        return new byte[]{6,(byte)0x4C,(byte)0x49,(byte)0x47,(byte)0x48,(byte)0x54,(byte)dress,0,0,0,0,0,0,0,0,0};
    }
    /**
     * Uses selector 3 here and 4 in getRollToRightCommand, with the parameter in byte 6 truncated
     * to one byte.
     */
    public static byte[] getRollToLeftCommand(int dress) {
        return new byte[]{6,(byte)0x4D,(byte)0x4F,(byte)0x44,(byte)0x45,3,(byte)dress,0,0,0,0,0,0,0,0,0};
    }
    public static byte[] getRollToRightCommand(int dress) {
        return new byte[]{6,(byte)0x4D,(byte)0x4F,(byte)0x44,(byte)0x45,4,(byte)dress,0,0,0,0,0,0,0,0,0};
    }
    /**
     * Byte 5 is 1 when opening and 0 when closing. Hour and minute follow at indices 6 and 7, each
     * truncated to one byte, and they are sent even when closing.
     */
    public static byte[] getTimerLightSwitch(boolean isOpen,int hour,int min){
        if(isOpen){
            return new byte[]{7,(byte)0x53,(byte)0x43,(byte)0x48,(byte)0x44,1,(byte)hour,(byte)min,0,0,0,0,0,0,0,0};
        }else{
            return new byte[]{7,(byte)0x53,(byte)0x43,(byte)0x48,(byte)0x44,0,(byte)hour,(byte)min,0,0,0,0,0,0,0,0};
        }
    }
}

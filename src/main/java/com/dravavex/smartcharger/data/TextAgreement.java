/*
 * Sends text to a BLE device as a handshake of commands and frames, driven by the device's
 * replies. sendTextTo1664 stores the encoded bytes and a listener per device and sends an announce
 * command. The inner listener then reacts to each decoded reply: "TEXT OK" sends the first frame,
 * each "TEXT CP" sends the next frame or the end command, and "TEXT CHECK OK" reports completion
 * and drops the device's pending entries. Frames and the current frame index are kept per device
 * in textDataMap between replies.
 */
package com.dravavex.smartcharger.data;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.bean.TextData;
import com.dravavex.smartcharger.ble.BleListener;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.ble.BleProtocol;
import com.dravavex.smartcharger.util.ByteUtils;
import com.dravavex.smartcharger.util.LogUtil;
import com.dravavex.smartcharger.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextAgreement {
    private static final String TAG="TextAgreement";
    // "TEXT OK"
    private static final byte[] TEXTSENDOK={84, 69, 88, 84, 32, 79, 75};
    // "TEXT CP"
    private static final byte[] TEXTCP={84, 69, 88, 84, 32, 67, 80};
    // "TEXT CHECK OK"
    private static final byte[] TEXTFINSHOK={84, 69, 88, 84, 32, 67, 72, 69, 67, 75, 32, 79, 75};
    // payload bytes per frame
    private static final int DATA_LENGTH=98;
    private int dialogId;

    /**
     * The bleManager field initializer runs before this body, so the listener is registered with
     * an already-set manager, once per process through getInstance.
     */
    private TextAgreement() {
        bleListener=new BleListenerImpl();
        bleManager.registerBleListener(bleListener);
    }

    public static TextAgreement instance=null;


    public static TextAgreement getInstance() {
        if (instance==null) {
            instance=new TextAgreement();
        }
        return instance;
    }

    public interface TextAgreementListener {
        void onSchedule(float schedule);

        void onFinishSend(BleDevice bleDevice, int iDialogId);
    }

    /**
     * Registers the device's bytes and listener, then only sends the announce command; the frames
     * go out after the device answers "TEXT OK". A second call for the same device replaces its
     * pending bytes and listener. Empty text is refused before anything is registered or sent. A
     * null text with null bytes throws at text.length().
     */
    public void sendTextTo1664(BleDevice bleDevice, String text, byte[] textSendstringBytes, TextAgreementListener listener) {
        // Caller-supplied bytes are sent as given; only text is run through Text1664 encoding and
        // then byteChange.
        byte[] bytes=textSendstringBytes;
        if (bytes==null) {
            try {
                bytes=byteChange(Text1664.getStringBytes(text));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Bytes can only be null here if the encoding threw, because byteChange would fail on a
        // null array.
        if (bytes==null) {
            ToastUtil.showToast("UnsupportedEncodingException");
            return;
        }
        if (bytes.length==0) {
            ToastUtil.showToast(R.string.no_empty_text);
            return;
        }
        dataMap.put(bleDevice, bytes);
        listenerMap.put(bleDevice, listener);


        LogUtil.d("发送文字数据---  TextSend: 开始验证-》" + System.currentTimeMillis());
        int textLength=text.length();
        int length=bytes.length;
        // The announce carries the character count of text and the encoded byte count, which can
        // differ.
        BleProtocol.sendSendDataCommand(bleDevice, textLength, length);
    }

    //byte Change Method
    public static byte[] byteChange(byte[] oldBuffer) {
        // Reverses the bit order within each byte: bit i of the input becomes bit 7-i of the
        // output. For example, 0x03 (00000011) becomes 0xC0 and 0x01 becomes 0x80. The mask with
        // 0x01 discards any sign extension from the shift.
        byte[] newBuffer=new byte[oldBuffer.length];
        for (int n=0; n<oldBuffer.length; n++) {
            int r=0;
            for (int i=0; i<8; i++) {
                r=(r<<1) | ((oldBuffer[n]>>i) & 0x01);
            }

            newBuffer[n]=(byte) r;
        }
        return newBuffer;
    }

    /**
     * Pending encoded bytes per device, kept from sendTextTo1664 until "TEXT CHECK OK" arrives.
     */
    Map<BleDevice, byte[]> dataMap=new HashMap<>();
    /**
     * Kept alongside dataMap; a reply is ignored unless the device is in both maps.
     */
    Map<BleDevice, TextAgreementListener> listenerMap=new HashMap<>();
    // --》 sendDataCmd --> sendData  --》OK DATSP   --》DATCHECK OK

    BleManager bleManager=BleManager.getInstance();
    TextAgreement.BleListenerImpl bleListener;


    class BleListenerImpl extends BleListener {

        @Override
        public void onChanged(BleDevice bleDevice, byte[] bytes) {
            if (!dataMap.containsKey(bleDevice) || !listenerMap.containsKey(bleDevice)) {
                return;
            }

            // The decoder is given a copy rather than the received array.
            byte[] copy=new byte[bytes.length];
            System.arraycopy(bytes, 0, copy, 0, bytes.length);
            byte[] decodeData=Agreement.getDecodeData(copy);

            // Replies are tested in a fixed order. The "TEXT CP" and "TEXT CHECK OK" prefixes
            // differ at the seventh byte, so at most one branch matches.
            if (TextAgreement.this.parseSendDataCommand(decodeData)) {
                byte[] textSendBytes=dataMap.get(bleDevice);
                // Null for empty input, which sendTextTo1664 refuses, so get(0) below has a frame.
                List<byte[]> sendData=getSendData(textSendBytes);
                TextData textData=new TextData(0, sendData);
                textDataMap.put(bleDevice, textData);
                LogUtil.d(ByteUtils.BinaryToHexString(textData.getDataList().get(textData.getCurIndex())) + "发送文字数据" + " TextSend: 开始发送第一帧数据-》" + System.currentTimeMillis());
                TextAgreement.this.sendTextData(bleDevice, textData.getDataList().get(textData.getCurIndex()), 0);
            } else if (TextAgreement.this.parseDataDatcp(decodeData)) {
                TextData textData=textDataMap.get(bleDevice);
                if (textData==null) {
                    return;
                }
                List<byte[]> dataList=textData.getDataList();
                int curIndex=textData.getCurIndex();
                float progress=0;
                if (curIndex<dataList.size()-1) {
                    curIndex++;
                    // Gives a percentage truncated to two decimals. With 3 frames, the first ack
                    // moves curIndex to 1, so progress is (int)(0.5*10000)/100 = 50.0; the next
                    // ack gives 100.0.
                    progress=(int) ((curIndex/((float) (dataList.size()-1)))*10000)/100.0F;
                    textData.setCurIndex(curIndex);
                    LogUtil.d(ByteUtils.BinaryToHexString(dataList.get(curIndex)) + "TextSend: 开始发送第" + curIndex + "帧数据-》" + System.currentTimeMillis());
                    TextAgreement.this.sendTextData(bleDevice, dataList.get(curIndex), progress);
                } else if (curIndex==dataList.size()-1) {
                    LogUtil.d("TextSend: 开始发送完结命令-》" + System.currentTimeMillis());
                    BleProtocol.sendDATSP(bleDevice);
                }
            } else if (TextAgreement.this.parseDataCheck(decodeData)) {
                LogUtil.d("TextSend: 校验数据成功-》" + System.currentTimeMillis());
                TextAgreementListener listener=listenerMap.get(bleDevice);
                if (listener!=null) {
                    listener.onFinishSend(bleDevice, dialogId);
                }
                // Removing these entries makes later replies from this device fall out at the
                // first check until a new send.
                dataMap.remove(bleDevice);
                listenerMap.remove(bleDevice);
            }
        }

        @Override
        public void onOtaChanged(BleDevice bleDevice, byte[] bytes) {

        }
    }

    /**
     * Frame list and index of the last sent frame per device, replaced on each "TEXT OK".
     */
    Map<BleDevice, TextData> textDataMap=new HashMap<>();

    private boolean parseSendDataCommand(byte[] datas) {
        // Only the first seven bytes are compared; any trailing bytes in the reply are ignored.
        if (datas==null||datas.length<TEXTSENDOK.length) {
            return false;
        }
        if (datas[0]==TEXTSENDOK[0]&&datas[1]==TEXTSENDOK[1]
                &&datas[2]==TEXTSENDOK[2]&&datas[3]==TEXTSENDOK[3]&&datas[4]==TEXTSENDOK[4]
                &&datas[5]==TEXTSENDOK[5]&&datas[6]==TEXTSENDOK[6]) {
            LogUtil.d("发送文字数据---  TextSend: 验证成功-》" + System.currentTimeMillis());
            return true;
        }
        return false;
    }

    private void sendTextData(BleDevice bleDevice, byte[] sendData, float progress) {
        LogUtil.d("发送文字数据---" + ByteUtils.BinaryToHexString(sendData));
        TextAgreementListener listener=listenerMap.get(bleDevice);
        // Progress is reported before the write, so the first frame reports 0.
        if (listener!=null) {
            listener.onSchedule(progress);
        }
        BleManager.getInstance().writeBy2(bleDevice, sendData);
    }

    private boolean parseDataDatcp(byte[] data) {
        if (data==null||data.length<TEXTCP.length) {
            return false;
        }
        if (data[0]==TEXTCP[0]&&data[1]==TEXTCP[1]
                &&data[2]==TEXTCP[2]&&data[3]==TEXTCP[3]&&data[4]==TEXTCP[4]
                &&data[5]==TEXTCP[5]&&data[6]==TEXTCP[6]) {
            LogUtil.d("发送文字数据---接收---DATCP" + ByteUtils.BinaryToHexString(data));
            return true;
        }
        return false;

    }

    private boolean parseDataCheck(byte[] data) {
        // Matches the thirteen bytes of TEXTFINSHOK as a prefix.
        if (data==null||data.length<TEXTFINSHOK.length) {
            return false;
        }
        if (data[0]==TEXTFINSHOK[0]&&data[1]==TEXTFINSHOK[1]
                &&data[2]==TEXTFINSHOK[2]&&data[3]==TEXTFINSHOK[3]&&data[4]==TEXTFINSHOK[4]
                &&data[5]==TEXTFINSHOK[5]&&data[6]==TEXTFINSHOK[6]
                &&data[7]==TEXTFINSHOK[7]&&data[8]==TEXTFINSHOK[8]&&data[9]==TEXTFINSHOK[9]
                &&data[10]==TEXTFINSHOK[10]&&data[11]==TEXTFINSHOK[11]&&data[12]==TEXTFINSHOK[12]) {
            return true;
        }
        return false;

    }

    //分帧
    private List<byte[]> getSendData(byte[] textSendBytes) {
        List<byte[]> frames=new ArrayList<>();
        if (textSendBytes==null||textSendBytes.length<=0) {
            return null;
        }
        // Splits the data into frames of a one-byte payload length, a one-based frame number and
        // up to 98 payload bytes. For example, 250 bytes give 3 frames: two of 100 bytes with
        // header 98, and a last one of 56 bytes with header 54 and number 3. (byte)(i+1) keeps
        // only the low 8 bits of the number.
        int size=textSendBytes.length/DATA_LENGTH+(textSendBytes.length%DATA_LENGTH==0?0:1);
        for (int i=0; i<size; i++) {
            byte[] frame;
            if (i==size-1&&textSendBytes.length%DATA_LENGTH!=0) {
                frame=new byte[textSendBytes.length%DATA_LENGTH+2];
                frame[0]=(byte) (textSendBytes.length%DATA_LENGTH);

            } else {
                frame=new byte[DATA_LENGTH+2];
                frame[0]=(byte) (DATA_LENGTH);
            }
            frame[1]=(byte) (i+1);
            for (int j=0; j<frame.length-2; j++) {
                frame[j+2]=textSendBytes[i*DATA_LENGTH+j];
            }
            frames.add(frame);
        }

        return frames;
    }

    public void sendDataToDevice(BleDevice bleDevice, int content) {
        // A null device returns before any command bytes are built.
        if (bleDevice==null) {
            return;
        }
        byte[] bytes=Agreement.getContentCommand(content);
        byte[] encryptData=Agreement.getEncryptData(bytes);

    }
}

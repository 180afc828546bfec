/*
 * Sends a block of DIY data to a BLE device in numbered frames, advancing one step per device
 * reply. sendDiy records the data and listener and announces the length. Replies arrive through
 * BleListenerImpl, registered with BleManager when the singleton is built, and are decrypted and
 * matched. The first acknowledgment splits the data and writes frame 0. Each later acknowledgment
 * writes the next frame and reports progress. After the last frame, sendDATSP writes an encrypted
 * end frame. A check-ok or error reply ends the exchange and clears the device from all three
 * maps.
 */
package com.dravavex.smartcharger.data;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import com.dravavex.smartcharger.bean.TextData;
import com.dravavex.smartcharger.ble.BleListener;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.ble.BleProtocol;
import com.dravavex.smartcharger.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiyAgreement {
    public static DiyAgreement instance=null;
     BleListenerImpl bleListener;
     BleManager bleManager;
    /**
     * dataMap holds the raw block, listenerMap the caller's listener, and textDataMap the frame list
     * with the current index; onChanged acts only while the first two maps contain the device.
     */
    Map<BleDevice,byte[]> dataMap = new HashMap<BleDevice, byte[]>();
    Map<BleDevice,DiyAgreementListener> listenerMap = new HashMap<BleDevice,DiyAgreementListener>();
    Map<BleDevice,TextData> textDataMap = new HashMap<BleDevice, TextData>();

    /**
     * Registers the reply listener just once, because the constructor runs only when getInstance
     * finds no instance.
     */
    private DiyAgreement(){
        bleManager = BleManager.getInstance();
        bleListener = new BleListenerImpl();
        bleManager.registerBleListener(bleListener);
    }
    public static DiyAgreement getInstance(){
        if(instance==null){
            instance = new DiyAgreement();
        }
        return instance;
    }

    /**
     * Null data is ignored and nothing is stored. A second call for the same device replaces its
     * pending data and listener. The transfer itself starts only when the device answers the
     * length announcement.
     */
    public void sendDiy(BleDevice device, byte[] bs, DiyAgreementListener listener) {
        byte[] dataBs = bs;

        if(dataBs!=null){
            dataMap.put(device,dataBs);
            listenerMap.put(device,listener);
            LogUtil.d("dataBs长度:"+dataBs.length);
            BleProtocol.sendDataLenth(device,dataBs.length);
        }

    }
    private boolean parseSendDataCommand(byte[] bytes) {
        if (bytes != null&&7<=bytes.length&&bytes[1]==(byte)0x44&&bytes[2]==(byte)0x41&&bytes[3]==(byte)0x54&&bytes[4]==(byte)0x53&&bytes[5]==(byte)0x4F&&bytes[6]==(byte)0x4B) {


            return true;
        } else {
            return false;
        }
    }
    private boolean parseDataCheck(byte[] bytes) {
        if (bytes != null&&8<=bytes.length&&bytes[1]==(byte)0x44&&bytes[2]==(byte)0x41&&bytes[3]==(byte)0x54&&bytes[4]==(byte)0x43&&bytes[5]==(byte)0x50&&bytes[6]==(byte)0x4F&&bytes[7]==(byte)0x4B) {


            return true;
        } else {
            return false;
        }
    }
    /**
     * Unlike the other checks, this one matches from index 0 and skips index 3; it is the reply
     * that triggers the first frame.
     */
    private boolean parseDataDatsok(byte[] bytes) {
        if (bytes != null&&6<=bytes.length&&bytes[0]==(byte)0x44&&bytes[1]==(byte)0x41&&bytes[2]==(byte)0x54&&bytes[4]==(byte)0x4F&&bytes[5]==(byte)0x4B) {
            return true;
        } else {
            return false;
        }
    }
    private boolean parseDataManyok(byte[] bytes) {
        if (bytes != null&&7<=bytes.length&&bytes[1]==(byte)0x4D&&bytes[2]==(byte)0x41&&bytes[3]==(byte)0x4E&&bytes[4]==(byte)0x59&&bytes[5]==(byte)0x4F&&bytes[6]==(byte)0x4B) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Matches indices 0 to 5 against a fixed pattern; this is the per-frame acknowledgment that
     * advances to the next frame.
     */
    private boolean parseDataReok(byte[] bytes) {
        if (bytes != null&&5<=bytes.length&&bytes[0]==(byte)0x44&&bytes[1]==(byte)0x41&&bytes[2]==(byte)0x54&&bytes[3]==(byte)0x20&&bytes[4]==(byte)0x43&&bytes[5]==(byte)0x50) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Matches a 12-byte pattern from index 0; it marks the end of a successful transfer.
     */
    private boolean parseDataDatcpok(byte[] bytes) {
        if (bytes != null&&12<=bytes.length&&bytes[0]==(byte)0x44&&bytes[1]==(byte)0x41&&bytes[2]==(byte)0x54&&bytes[3]==(byte)0x20&&bytes[4]==(byte)0x43&&bytes[5]==(byte)0x48&&bytes[6]==(byte)0x45&&bytes[7]==(byte)0x43&&bytes[8]==(byte)0x4B&&bytes[9]==(byte)0x20&&bytes[10]==(byte)0x4F&&bytes[11]==(byte)0x4B) {
            return true;
        } else {
            return false;
        }
    }
    private boolean parseDataError(byte[] bytes) {
        if (bytes != null&&6<=bytes.length&&bytes[1]==(byte)0x45&&bytes[2]==(byte)0x52&&bytes[3]==(byte)0x52&&bytes[4]==(byte)0x4F&&bytes[5]==(byte)0x52) {
            return true;
        } else {
            return false;
        }
    }
    // Splits the data into frames of [payload length, 1, frame number, payload...]
    private List<byte[]> getSendData(BleDevice device, byte[] bytes) {
        List<byte[]> bytesList =  new ArrayList<byte[]>();
        // A null device returns null rather than an empty list. An empty array yields an empty
        // list because frameTotal is 0.
        if (device == null) {
            return null;
        }
        bytesList.clear();
        LogUtil.d("datalength" + bytes.length + " " + ByteUtils.BinaryToHexString(bytes));
        LogUtil.d("MTU设置状态："+device.isMtuStatus());
        // Each frame carries at most 17 data bytes when MTU status is off and 97 when it is on,
        // plus the 3-byte header. Example: 72 bytes without MTU gives 72/17 = 4 remainder 4, so 5
        // frames. The first four carry 17 bytes with headers [17,1,1] to [17,1,4], and the last
        // carries 4 bytes with header [4,1,5].
        int dataOneTime = 17;
        if(device.isMtuStatus()==true){
            dataOneTime = 97;
        }
        int frameTotal;
        if(bytes.length%dataOneTime==0){
            frameTotal = bytes.length/dataOneTime;
        }else{
            frameTotal = bytes.length/dataOneTime+1;
        }
        LogUtil.d("frameTotal："+frameTotal);
        int index=0;
        for(int i=0;i<frameTotal;i++){

            // Only the last frame is sized to the bytes left, so every other frame carries exactly
            // dataOneTime payload bytes; frame numbers start at 1 and are stored as a byte.
            if(i==frameTotal-1){
                int left = bytes.length-index;
                byte[] frameData = new byte[left+3];
                frameData[0] = (byte)left;
                frameData[1]=1;
                frameData[2]=(byte)(i+1);
                LogUtil.d("===frameData:"+frameData.length+" left:"+left);
                System.arraycopy(bytes, index, frameData, 3, left);
                index=0;
                LogUtil.d("最后的数据："+left+" index:"+index);
                LogUtil.d("==frameData："+frameData.length+"   "+ByteUtils.BinaryToHexString(frameData));
                bytesList.add(frameData);
            }else{
                byte[] frameData = new byte[dataOneTime+3];

                frameData[0] = (byte)dataOneTime;
                frameData[1]=1;
                frameData[2]=(byte)(i+1);

                System.arraycopy(bytes, index, frameData, 3, dataOneTime);
                index+=dataOneTime;
                bytesList.add(frameData);
            }

        }
        return bytesList;
    }
    /**
     * The end frame is encrypted with Agreement.getEncryptData and written with write, whereas
     * data frames reach writeBy2 without being encrypted here.
     */
    public static void sendDATSP(BleDevice device){
        byte[] bytes = new byte[]{68,65,84,32,83,
                80,0,0,0,0,0,0,0,0,0,0};
        byte[] encryptDta = Agreement.getEncryptData(bytes);
         BleManager.getInstance().write(device,encryptDta);
    }
    /**
     * Progress is reported before writing, so the percentage refers to the frame about to be sent.
     */
    private void sendTextData(BleDevice device,byte[] data,float percesent){
        DiyAgreementListener listener=listenerMap.get(device);
        if(listener!=null){
            listener.onSchedule(percesent);
        }

        BleManager.getInstance().writeBy2(device,data);
        LogUtil.d("数据发送:"+data.length+"  "+device.getBleName()+" frameData:"+ByteUtils.BinaryToHexString(data));
    }
    public interface DiyAgreementListener{
        void onError(BleDevice device);
        void onFinishSend(BleDevice device);
        void onSchedule(float percent);
    }
    class  BleListenerImpl extends BleListener {
        @Override
        public void onChanged(BleDevice bleDevice, byte[] data) {

            // Replies from devices with no pending transfer are ignored. The data is copied before
            // decoding because getDecodeData passes its argument as both input and output.
            if(dataMap.containsKey(bleDevice)&&listenerMap.containsKey(bleDevice)){
               byte[] newData = new byte[data.length];
                System.arraycopy(data,0,newData,0,data.length);
                LogUtil.d("Mcu回===未"+ByteUtils.BinaryToHexString(newData));
                byte[] decodeData = Agreement.getDecodeData(newData);
                LogUtil.d("Mcu回===已經"+ByteUtils.BinaryToHexString(decodeData));
                if(parseDataDatsok(decodeData)==true){
                    LogUtil.d("Mcu回=DAT OK");
                    byte[] dataBs = dataMap.get(bleDevice);
                    // Frames are built only now, on the first acknowledgment, using the device's
                    // MTU status at that moment; sending starts at index 0 with 0 percent.
                    List<byte[]> datas = getSendData(bleDevice,dataBs);
                    TextData textData  = new TextData(0,datas);
                    textDataMap.put(bleDevice,textData);
                            sendTextData(bleDevice,textData.getDataList().get(textData.getCurIndex()),0);

                }else if(parseDataReok(decodeData)==true){
                    LogUtil.d("Mcu回=DAT CP");
                    TextData textData = textDataMap.get(bleDevice);
                    if(textData==null){
                        return;
                    }
                    List<byte[]> datas = textData.getDataList();
                    int curIndex = textData.getCurIndex();
                    // Progress is curIndex/(size-1), cut to hundredths of a percent: with 5
                    // frames, index 1 gives 2500/100 = 25.0. The division never hits zero because
                    // this branch needs at least two frames; a single frame goes straight to
                    // sendDATSP.
                    if(curIndex<(datas.size()-1)){
                        curIndex++;
                        textData.setCurIndex(curIndex);
                                sendTextData(bleDevice,datas.get(curIndex),(int)((curIndex/(datas.size()-1f))*10000)/100f);

                    }else if(curIndex==(datas.size()-1)){
                        LogUtil.d("发送DATSP命令");
                                sendDATSP(bleDevice);

                    }
                }else if(parseDataDatcpok(decodeData)){
                    // All three maps are cleared, so later replies are ignored and a new sendDiy
                    // for this device starts fresh.
                    LogUtil.d("返回DAT CHECK OK");
                    DiyAgreementListener listener = listenerMap.get(bleDevice);
                    if(listener!=null){
                        listener.onFinishSend(bleDevice);
                    }


                    dataMap.remove(bleDevice);
                    textDataMap.remove(bleDevice);
                    listenerMap.remove(bleDevice);

                }else if(parseDataError(decodeData)){
                    // An error reply ends the exchange like check-ok, but the listener gets onError
                    // and the pending state is removed.
                    LogUtil.d("返回ERROR");
                    DiyAgreementListener listener = listenerMap.get(bleDevice);
                    if(listener!=null){
                        listener.onError(bleDevice);
                    }


                    dataMap.remove(bleDevice);
                    textDataMap.remove(bleDevice);
                    listenerMap.remove(bleDevice);

                }

            }

        }

        @Override
        public void onOtaChanged(BleDevice device, byte[] bytes) {
        }
    }
}

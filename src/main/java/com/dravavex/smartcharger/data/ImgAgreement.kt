/*
 * Sends an image to a BLE device in 135-byte frames, driven by the device's replies. sendImg
 * splits the bytes into a queue of frames and announces the total length and CRC32 through
 * BleProtocol. The listener, registered once in init, decodes each notification: a "DAT OK" or
 * "DAT CP" reply sends the next frame and reports progress, and once the queue is empty the next
 * such reply sends the closing command instead. A "DAT CHECK OK" reply calls onFinishSend and
 * clears the listener. All state lives on the singleton, so a second sendImg replaces the first
 * call's queue and listener.
 */
package com.dravavex.smartcharger.data

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import com.dravavex.smartcharger.ble.BleListener
import com.dravavex.smartcharger.ble.BleManager
import com.dravavex.smartcharger.ble.BleProtocol
import com.dravavex.smartcharger.util.LogUtil
import java.util.zip.CRC32

object ImgAgreement {
    /**
     * While null, onChanged ignores every reply; it is set by sendImg and cleared after "DAT CHECK
     * OK".
     */
    private var listener: DiyAgreementListener? = null

    /**
     * Pending frames, taken from the front; set to null once the last frame is removed.
     */
    private var dataImg: MutableList<ByteArray>? = null
    /**
     * Frame count fixed at sendImg; progress is this minus the frames still queued.
     */
    private var dataImgSize = 0

    private var bleListener = BleListenerImpl()
    /**
     * Runs on first access of the object, so the listener is registered once for the process.
     */
    init {
        BleManager.getInstance().registerBleListener(bleListener)
    }

    /**
     * The queue and listener are stored before sendDataLenth so the device's first reply finds
     * them; if getSendData throws, nothing is sent.
     */
    fun sendImg(bleDevice: BleDevice?, dataImg: ByteArray, listener: DiyAgreementListener) {
        this.listener = listener
        // dataImgSize 为帧数
        this.dataImg = getSendData(dataImg).also { dataImgSize = it.size }
        //发送 包的CRC32
        val crc32 = CRC32()
        // dataImg here is the parameter, so the CRC covers the raw image, not the framed bytes.
        crc32.update(dataImg)
        BleProtocol.sendDataLenth(bleDevice,1,1, dataImg.size, crc32.value)
    }

    /**
     * A null return tells writeImg that every frame has gone out.
     */
    private fun sendImgData(): ByteArray? {
        val bytes= dataImg?.get(0)
        dataImg?.removeAt(0)
        if (dataImg?.size==0){
            dataImg=null
        }
        return bytes
    }
    private fun getSendData(data: ByteArray, order: Int = 1): MutableList<ByteArray> {
        //132 个数据，加 3个byte 头
        val list = mutableListOf<ByteArray>()
        // Input must be a whole multiple of 132 bytes, e.g. 264 bytes gives two 135-byte frames;
        // any other length throws, so sendImg announces nothing.
        if (data.size % 132 == 0) {
            val frameTotal = data.size / 132
            LogUtil.d("frameTotal：$frameTotal")
            repeat(frameTotal) {
                val dataSend = ByteArray(135)
                // 帧的头部命令和参数固定
                dataSend[0] = 132.toByte() //符长度
                dataSend[1] = order.toByte()
                // Counts from 1; toByte keeps the low 8 bits, so frame 256 is sent as 0.
                dataSend[2] = (it + 1).toByte() //帧计数
                // 切片数据并填充到 dataSend
                val startIdx = it * 132
                // Frame k takes bytes k*132 to k*132+131 into positions 3..134; for example, frame
                // index 1 copies bytes 132..263.
                System.arraycopy(data, startIdx, dataSend, 3, 132)
                list.add(dataSend)
            }
        } else {
            throw ArithmeticException("frameTotal不能整除")
        }
        return list
    }

    /**
     * Called per acknowledgement: one frame per reply, then the closing command once the queue is
     * exhausted.
     */
    private fun writeImg(device: BleDevice){
        val bytes= sendImgData()
        if (bytes==null){
            BleProtocol.sendDATSPGIFOrPNG(device)
        }else{
            BleManager.getInstance().writeBy2(device,bytes)
            // With 4 frames, the first write gives onSchedule(1, 4f); after the last write the
            // queue is null, so ?:0 yields 4.
            listener?.onSchedule(dataImgSize-(dataImg?.size?:0),dataImgSize.toFloat())
            LogUtil.d("发送png数据c命令：" + ByteUtils.BinaryToHexString(bytes))
        }
    }
    /**
     * Matches the ASCII prefix "DAT CHECK OK"; needs at least 12 bytes, and trailing bytes are
     * ignored.
     */
    private fun isDATCHECKOK(resultData: ByteArray?): Boolean {
        LogUtil.d("发送png数据：回 DATCHECKOK")
        return if (resultData != null) {
            resultData[0] == 'D'.code.toByte() &&
                    resultData[1] == 'A'.code.toByte() &&
                    resultData[2] == 'T'.code.toByte() &&
                    resultData[3] == ' '.code.toByte() &&
                    resultData[4] == 'C'.code.toByte() &&
                    resultData[5] == 'H'.code.toByte() &&
                    resultData[6] == 'E'.code.toByte() &&
                    resultData[7] == 'C'.code.toByte() &&
                    resultData[8] == 'K'.code.toByte() &&
                    resultData[9] == ' '.code.toByte() &&
                    resultData[10] == 'O'.code.toByte() &&
                    resultData[11] == 'K'.code.toByte()

        } else {
            false
        }
    }

    /**
     * Matches the 6-byte prefix "DAT OK".
     */
    private fun isDATOK(resultData: ByteArray?): Boolean {
        LogUtil.d("发送png数据：回 DATOK")
        return if (resultData != null) {
            resultData[0] == 'D'.code.toByte() &&
                    resultData[1] == 'A'.code.toByte() &&
                    resultData[2] == 'T'.code.toByte() &&
                    resultData[3] == ' '.code.toByte() &&
                    resultData[4] == 'O'.code.toByte() &&
                    resultData[5] == 'K'.code.toByte()

        } else {
            false
        }
    }

    /**
     * Matches the 6-byte prefix "DAT CP".
     */
    private fun isDATCP(resultData: ByteArray?): Boolean {
        LogUtil.d("发送png数据：回 DATCP")
        return if (resultData != null) {
            // 逐个检查每个字符是否与期望的字节匹配
            resultData[0] == 'D'.code.toByte() &&
                    resultData[1] == 'A'.code.toByte() &&
                    resultData[2] == 'T'.code.toByte() &&
                    resultData[3] == ' '.code.toByte() &&
                    resultData[4] == 'C'.code.toByte() &&
                    resultData[5] == 'P'.code.toByte()


        } else {
            false
        }
    }
    // 对外 回调
    interface DiyAgreementListener {
        fun onFinishSend(bleDevice: BleDevice)
        /**
         * progress is frames sent; total is the frame count.
         */
        fun onSchedule(progress:Int,total:Float)
    }

    class BleListenerImpl : BleListener() {
        /**
         * Receives notifications from any device; it acts only while a transfer's listener is set.
         */
        override fun onChanged(device: BleDevice?, data: ByteArray?) {
            LogUtil.d("发送png数据：回 *******" )
            device?:let { return }
            listener?:let { return }
            // 解析data 转为 原始的数据
            val resultData = Agreement.getDecodeData(data)
            LogUtil.d("Mcu回===" + ByteUtils.BinaryToHexString(resultData))
            // Byte 4 is 'O' or 'C' and byte 5 'P' or 'H', so "DAT CHECK OK" never matches the
            // first two checks.
            if (isDATOK(resultData) || isDATCP(resultData)) {
                //设置长度 返回DATOK
                //或者其它回调开启发送图片
                writeImg(device)
            }else if (isDATCHECKOK(resultData)){

                listener?.onFinishSend(device)
                // Later notifications are ignored until the next sendImg.
                listener=null
            }

        }

        /**
         * OTA notifications play no part in the image transfer.
         */
        override fun onOtaChanged(device: BleDevice?, data: ByteArray?) {

        }

    }

}

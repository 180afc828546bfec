/*
 * Sends a GIF to a BLE device one chunk at a time, each time the device acknowledges. sendGif
 * stores a copy of the chunk list and the caller's listener, then sends a length header through
 * BleProtocol. From then on, BleListenerImpl decodes every notification. A "DAT OK" or "DAT CP"
 * reply writes the next chunk and reports progress, or sends the closing command once the queue is
 * empty. A "DAT CHECK OK" reply reports completion and drops the listener. All state lives in this
 * singleton, so a new sendGif replaces any transfer already in progress.
 */
package com.dravavex.smar

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import com.dravavex.smartcharger.ble.BleListener
import com.dravavex.smartcharger.ble.BleManager
import com.dravavex.smartcharger.ble.BleProtocol
import com.dravavex.smartcharger.data.Agreement
import com.dravavex.smartcharger.util.LogUtil

object GifAgreement {
    /**
     * Chunks still to send, consumed from the head; set to null once the last chunk is taken.
     */
    private var dataGif: MutableList<ByteArray>? = null


    /**
     * Chunk count plus one, used as the progress total: with 3 chunks it is 4, and the progress
     * reported after each write runs 2, 3, 4.
     */
    private var dataGifSize: Int = 0

    private var listener: GifAgreementListener? = null
    private val bleListener: BleListener = BleListenerImpl()

    class BleListenerImpl : BleListener() {

        override fun onChanged(device: BleDevice?, data: ByteArray?) {
            if (device == null) {
                return
            }
            // Notifications that arrive with no active transfer, including after completion, are
            // ignored.
            if (listener == null) {
                return
            }
            val resultData = Agreement.getDecodeData(data)
            LogUtil.d("Mcu回===" + ByteUtils.BinaryToHexString(resultData))
            // Replies are matched by their leading bytes only, so trailing bytes after the prefix
            // do not matter.
            if (isDATOK(resultData) || isDATCP(resultData)) {
                //请求数据
                writeGif(device)
            } else if (isDATCHECKOK(resultData)) {
                // Clearing the listener ends the transfer, so later acknowledgements do nothing
                // until the next sendGif.
                listener?.onFinishSend(device)
                //结束
                listener = null
            }
        }

        override fun onOtaChanged(device: BleDevice?, data: ByteArray?) {

        }

    }

    init {
        BleManager.getInstance().registerBleListener(bleListener)
    }

    /**
     * The list is copied, so removing chunks as they are sent never changes the caller's list; the
     * header passes the chunk count integer-divided by 4 along with the byte size and CRC32.
     */
    fun sendGif(bleDevice: BleDevice?, dataGif: List<ByteArray>, size: Int, crc32: Long, listener: GifAgreementListener) {
        this.listener = listener
        this.dataGif = dataGif.toMutableList()
        this.dataGifSize = (dataGif.size + 1)
        BleProtocol.sendDataLenth(bleDevice, 2, (dataGif.size / 4), size, crc32)
    }

    /**
     * Returns the head chunk and removes it; returns null when no queue is held, which is how
     * writeGif detects the end.
     */
    private fun pollGifData(): ByteArray? {
        val currentData: ByteArray? = dataGif?.get(0)
        dataGif?.removeAt(0)
        if (dataGif?.size == 0) {
            dataGif = null
        }
        return currentData
    }

    private fun writeGif(device: BleDevice) {
        val chunk: ByteArray? = pollGifData()
        if (chunk != null) {
            //发送数据
            BleManager.getInstance().writeBy2(device, chunk)
            // Progress is the total minus what remains, and a drained queue counts as zero: with 3
            // chunks, the last write reports 4 of 4.
            listener?.onSchedule(dataGifSize - (dataGif?.size ?: 0), dataGifSize.toFloat())
            LogUtil.d("发送GIF数据c命令：" + ByteUtils.BinaryToHexString(chunk))
        } else {
            // The acknowledgement that follows the last chunk lands here and sends the closing
            // command, which the device answers with "DAT CHECK OK".
            BleProtocol.sendDATSPGIFOrPNG(device)
        }
    }

    //DAT CHECK OK
    private fun isDATCHECKOK(resultData: ByteArray?): Boolean {
        // Compares fixed byte positions with the ASCII text; a null array makes the first
        // comparison false.
        return resultData?.get(0) == 'D'.code.toByte() && resultData?.get(1) == 'A'.code.toByte() && resultData?.get(2) == 'T'.code.toByte() && resultData?.get(3) == ' '.code.toByte() && resultData?.get(4) == 'C'.code.toByte()
                && resultData?.get(5) == 'H'.code.toByte() && resultData?.get(6) == 'E'.code.toByte() && resultData?.get(7) == 'C'.code.toByte() && resultData?.get(8) == 'K'.code.toByte() && resultData?.get(9) == ' '.code.toByte() && resultData?.get(10) == 'O'.code.toByte() && resultData?.get(11) == 'K'.code.toByte()
    }

    //DAT OK
    private fun isDATOK(resultData: ByteArray?): Boolean {
        return resultData?.get(0) == 'D'.code.toByte() && resultData?.get(1) == 'A'.code.toByte() && resultData?.get(2) == 'T'.code.toByte() && resultData?.get(3) == ' '.code.toByte() && resultData?.get(4) == 'O'.code.toByte() && resultData?.get(5) == 'K'.code.toByte()
    }

    //DAT CP
    private fun isDATCP(resultData: ByteArray?): Boolean {
        return resultData?.get(0) == 'D'.code.toByte() && resultData?.get(1) == 'A'.code.toByte() && resultData?.get(2) == 'T'.code.toByte() && resultData?.get(3) == ' '.code.toByte() && resultData?.get(4) == 'C'.code.toByte() && resultData?.get(5) == 'P'.code.toByte()
    }

    interface GifAgreementListener {
        fun onFinishSend(bleDevice: BleDevice)
        fun onSchedule(progress: Int, total: Float);

    }
}

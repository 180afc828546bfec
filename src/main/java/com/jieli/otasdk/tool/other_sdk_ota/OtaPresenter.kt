/*
 * Connects the app's BleManager and an OTAManager to an OTA view. start registers a BLE event
 * callback, makes this presenter BleManager's OTA listener, and registers a Bluetooth callback on
 * OTAManager. destroy undoes those registrations and releases the manager. BLE connection changes
 * are converted to StateCode values and forwarded to the view, and a disconnect clears the
 * recorded version. A ready connection on OTAManager records the device's protocol version and
 * calls onOTAStart once per version. startOTA sets the firmware path and starts the upgrade, with
 * stop, progress, cancel, error and reconnect events relayed to the view.
 */
package com.jieli.otasdk.tool.other_sdk_ota

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.jieli.jl_bt_ota.constant.StateCode
import com.jieli.jl_bt_ota.interfaces.BtEventCallback
import com.jieli.jl_bt_ota.model.base.BaseError
import com.jieli.jl_bt_ota.tool.DeviceStatusManager
import com.jieli.jl_bt_ota.util.BluetoothUtil
import com.jieli.jl_bt_ota.util.JL_Log
import com.jieli.otasdk.tool.IOtaContract
import com.jieli.otasdk.tool.jl_ota.IUpgradeCallback
import com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces.BleEventCallback
import com.dravavex.smartcharger.ble.BleManager
import com.dravavex.smartcharger.util.LogUtil

class OtaPresenter(
    private var view: IOtaContract.IOtaView,
    context: Context,
    private var otaWay: Int = 1,
) : IOtaContract.IOtaPresenter {

    private val bleManager: BleManager = BleManager.getInstance()

    private var otaManager: OTAManager? = null

    /**
     * Text form of the last seen protocol version; empty until a ready connection and again after
     * a disconnect.
     */
    private var curVer = ""
    private var bIsNeedUpd = false

    /**
     * Example: a connection with a null protocol version stores "null" (Kotlin's toString of null)
     * and sets bIsNeedUpd, so this returns true.
     */
    fun isNeedUpdOta(): Boolean {
        return curVer.isNotEmpty() && bIsNeedUpd
    }

    init {
        otaManager = OTAManager(context)
    }

    private val mOTABtEventCallback: BtEventCallback = object : BtEventCallback() {

        override fun onConnection(device: BluetoothDevice, status: Int) {
            if (status == StateCode.CONNECTION_OK) {
                LogUtil.d("准备完成")
                val deviceInfo = DeviceStatusManager.getInstance().getDeviceInfo(device)
                // Runs the start path once per version change, so repeated CONNECTION_OK events for
                // the same device do not call onOTAStart again.
                if(curVer != deviceInfo?.protocolVersion.toString()) {
                    curVer = deviceInfo?.protocolVersion.toString()
                    // Only a missing version sets the flag here; a known version leaves it as
                    // updBleOta last set it.
                    if (deviceInfo?.protocolVersion == null) {
                        bIsNeedUpd = true
                        LogUtil.d("读到空的版本号")
                    }
                    JL_Log.i("OtaPresenter","#1.0#info : $deviceInfo -> $curVer")
                    LogUtil.d("走自定义通道1")
                    view?.onOTAStart()
                }

            }
            // For status 2 the method returns early unless BleManager reports its connection limit
            // reached, and otherwise it only logs.
            if (status == 2) {
                if (!bleManager.maxLimitConnected()) {
                    return
                }
                LogUtil.d("走自定义通道2")
            }
        }

    }
    private val mFirmwareUpgradeCallback: IUpgradeCallback = object : IUpgradeCallback {

        override fun onStartOTA() {
            view?.onOTAStart()
        }

        override fun onProgress(type: Int, progress: Float) {
            view?.onOTAProgress(type, progress)
        }

        override fun onStopOTA() {
            view?.onOTAStop()
        }

        override fun onCancelOTA() {
            view?.onOTACancel()
        }

        override fun onError(error: BaseError?) {
            if (null != error)
                view?.onOTAError(error.subCode, error.message)
        }
    }
    /**
     * This is the callback given to startOTA; its onStartOTA is empty because the view hears about
     * the start from the connection path instead.
     */
    private val mOTAManagerCallback: com.jieli.jl_bt_ota.interfaces.IUpgradeCallback =
        object : com.jieli.jl_bt_ota.interfaces.IUpgradeCallback {
            override fun onStartOTA() {}
            override fun onStopOTA() {
                view?.onOTAStop()
            }

            override fun onProgress(type: Int, progress: Float) {
                view?.onOTAProgress(type, progress)
            }

            override fun onCancelOTA() {
                view?.onOTACancel()
            }

            override fun onError(error: BaseError?) {
                if (null != error) {
                    LogUtil.d("onError" + error)
                    view?.onOTAError(error.subCode, error.message)
                }
            }

            // Passes the address the OTA flow needs reconnected to the view, which is left to
            // reconnect.
            override fun onNeedReconnect(address: String?) {
                LogUtil.e("onNeedReconnect : $address")
                view?.onOTAReconnect(address)
            }

        }

    override fun cancelOTA() {

    }

    override fun reconnectDev(devAddr: String) {}

    /**
     * BLE连接状态监听
     */
    @Suppress("DEPRECATION")
    private val mBleEventCallback: BleEventCallback? = object : BleEventCallback() {

        override fun onBleConnection(device: BluetoothDevice, status: Int) {
            JL_Log.w(
                "zzc",
                "onBleConnection : " + BluetoothUtil.printBtDeviceInfo(device) + ", status:" + status
            )
            // Raw BLE status is mapped to a StateCode first, so the disconnect check and the view
            // both see StateCode values.
            val connectStatus = OTAManager.changeConnectStatus(status)
            if (connectStatus == StateCode.CONNECTION_DISCONNECT) {
                // Clearing the version after a disconnect lets the next connection trigger
                // onOTAStart again and makes isNeedUpdOta false meanwhile.
                curVer = ""
            }
            view?.onConnection(device, connectStatus)
        }
    }

    /**
     * Must run before events are expected, since no callback reaches this presenter until it is
     * registered here.
     */
    override fun start() {
        bleManager.registerBleEventCallback(mBleEventCallback)
        bleManager.setOtaListener(this)
        otaManager?.registerBluetoothCallback(mOTABtEventCallback)
    }

    override fun destroy() {
        JL_Log.w("zzzc", "================destroy=================")
        bleManager.unregisterBleEventCallback(mBleEventCallback)
        // The OTA listener is cleared only if it is still this presenter, so a presenter that
        // registered later keeps its listener.
        if (bleManager.mListener === this) bleManager.setOtaListener(null)
        otaManager?.unregisterBluetoothCallback(mOTABtEventCallback)
        otaManager?.release()
    }

    override fun isOTA(): Boolean? {
        // Reports false when no OTAManager is held.
        return otaManager?.isOTA?:false
    }

    /**
     * otaWay and bIsNeedUpd are only logged; the file path is set on the manager's options before
     * the upgrade starts.
     */
    override fun startOTA(filePath: String) {
        JL_Log.i("BleManager","startOTA :: $otaWay -> $filePath needUpd: $bIsNeedUpd")
        otaManager?.let {
            it.bluetoothOption.firmwareFilePath = filePath
            it.startOTA(mOTAManagerCallback)
        }

    }

    /**
     * Sets the flag that isNeedUpdOta combines with a recorded version.
     */
    override fun updBleOta(isUpd: Boolean) {
        bIsNeedUpd = isUpd
    }

    /**
     * Passes raw device bytes on to OTAManager, which needs them to follow the upgrade exchange.
     */
    fun onReceiveDeviceData(device: BluetoothDevice?, data: ByteArray?) {
        otaManager?.onReceiveDeviceData(device, data)
    }
}

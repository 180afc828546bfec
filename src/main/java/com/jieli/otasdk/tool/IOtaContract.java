/*
 * Pairs an OTA screen with the object that runs the upgrade. The view receives its presenter
 * through setPresenter, the presenter takes commands such as startOTA, cancelOTA and reconnectDev,
 * and the view gets connection, progress, stop, cancel and error callbacks back.
 */
package com.jieli.otasdk.tool;

import android.bluetooth.BluetoothDevice;

/**
 * OTA 界面与业务之间的约定
 */
public interface IOtaContract {

    interface IOtaView {
        void setPresenter(IOtaPresenter presenter);

        /** 连接状态（SDK 的 StateCode） */
        void onConnection(BluetoothDevice device, int connectState);

        void onMandatoryUpgrade();

        void onOTAStart();

        void onOTAReconnect(String mac);

        /** type 0/1 两个阶段，各 0..100 */
        void onOTAProgress(int type, Float progress);

        void onOTAStop();

        void onOTACancel();

        void onOTAError(int type, String msg);
    }

    interface IOtaPresenter {
        void start();

        void destroy();

        Boolean isOTA();

        void startOTA(String filePath);

        void cancelOTA();

        void reconnectDev(String devAddr);

        /** 读到的固件版本是否需要升级 */
        void updBleOta(boolean isUpd);
    }
}

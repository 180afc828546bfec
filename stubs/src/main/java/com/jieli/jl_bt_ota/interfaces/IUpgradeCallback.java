// Stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota): the upgrade engine's callback, called on the main thread.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String address);

    /**
     * @param type     0 = 读取并检查固件文件, 1 = 发送固件
     * @param progress 0..100
     */
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}

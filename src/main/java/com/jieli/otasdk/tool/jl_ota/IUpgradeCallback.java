/*
 * Callbacks for one upgrade run: a start, progress for each stage, then a stop, a cancel or an
 * error.
 */
package com.jieli.otasdk.tool.jl_ota;

import com.jieli.jl_bt_ota.model.base.BaseError;

/**
 * 升级过程回调
 */
public interface IUpgradeCallback {
    void onStartOTA();

    /** type 0/1 两个阶段，各 0..100 */
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}

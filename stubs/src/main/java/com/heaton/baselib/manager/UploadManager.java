// Stand-in for com.heaton.baselib.manager.UploadManager (the base library's analytics upload): sends nothing.
package com.heaton.baselib.manager;

import android.content.Context;

public class UploadManager {
    /** 原库上报安装信息；替身不联网，什么也不发送 */
    public static void uploadInstallInfo(Context context) {
    }
}

/*
 * Opens the private share_data SharedPreferences from the application Context and keeps it in a
 * static field.
 */
package com.dravavex.smartcharger.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持有保存语言等设置的偏好文件 share_data（与 SPUtils 同一文件）
 */
public class PreferenceUtil {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }
}

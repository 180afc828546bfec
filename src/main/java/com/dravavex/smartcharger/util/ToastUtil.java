/*
 * Static helpers that show a short Toast from a resource id or a string, using the application
 * Context so that no Activity is needed.
 */
package com.dravavex.smartcharger.util;

import android.widget.Toast;

import com.dravavex.smartcharger.MainApplication;

/**
 * 短提示，使用 Application 的 Context
 */
public class ToastUtil {

    public static void showToast(int resId) {
        Toast.makeText(MainApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        Toast.makeText(MainApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Eagerly created singleton that holds one weak reference, replaced on each set call.
 */
package com.dravavex.smartcharger.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前显示的 Activity（AbsBaseActivity.onResume 设置），弱引用避免泄漏
 */
public class MyActivityManager {
    private static final MyActivityManager INSTANCE = new MyActivityManager();
    private WeakReference<Activity> current;

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        // Returns null before the first set, or once the Activity has been garbage-collected.
        return current == null ? null : current.get();
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }
}

/*
 * FrameLayout that registers a global layout callback in its constructor and, on each layout pass,
 * measures how much of the root view's height lies below the visible window frame.
 */
package com.dravavex.smartcharger.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 监听软键盘弹出/收起的根布局：每次布局变化时比较窗口可见区域和根视图高度，
 * 把键盘是否打开及其高度报给 KeyboardLayoutListener（每次布局都报，由监听者比较前后状态）。
 */
public class KeyboardLayout extends FrameLayout {

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }

    private KeyboardLayoutListener listener;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(this::checkKeyboard);
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        this.listener = listener;
    }

    private void checkKeyboard() {
        // Layout passes that happen before a listener is set are not measured.
        if (listener == null) {
            return;
        }
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int screenHeight = getRootView().getHeight();
        // e.g. root 2000 px high and visible bottom at 1200: 800 hidden exceeds 500, so the
        // keyboard is active with height 800.
        int height = screenHeight - r.bottom;
        // 被遮住超过屏幕四分之一才认为是软键盘，排除导航栏
        boolean active = height > screenHeight / 4;
        listener.onKeyboardStateChanged(active, active ? height : 0);
    }
}

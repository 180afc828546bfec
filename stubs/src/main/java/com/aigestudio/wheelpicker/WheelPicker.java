// Stand-in for com.aigestudio.wheelpicker.WheelPicker (a wheel view served by no registry):
// android.widget.NumberPicker does the scrolling inside it.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A FrameLayout around a NumberPicker here; the library's WheelPicker is a View that draws its own
 * items.
 */
public class WheelPicker extends FrameLayout {
    private static final int SCROLL_STATE_IDLE = 0;

    private final NumberPicker mPicker;
    private OnWheelChangeListener mListener;
    private int mScrollState = SCROLL_STATE_IDLE;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPicker = new NumberPicker(context);
        mPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(mPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 滚动中：只报 onWheelScrolled；停下（或不经滚动直接改值）：onWheelSelected，再报状态 0
        mPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (mListener == null) return;
            // Passes the index change (3 to 4 gives 1), where the library passes the wheel's
            // scroll offset in pixels.
            mListener.onWheelScrolled(newVal - oldVal);
            if (mScrollState == SCROLL_STATE_IDLE) {
                mListener.onWheelSelected(newVal);
                mListener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
            }
        });
        mPicker.setOnScrollListener((view, scrollState) -> {
            mScrollState = scrollState;
            if (mListener == null) return;
            if (scrollState == SCROLL_STATE_IDLE) {
                mListener.onWheelSelected(mPicker.getValue());
            }
            mListener.onWheelScrollStateChanged(scrollState);
        });
    }

    public void setData(List data) {
        String[] values = new String[data.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(data.get(i));
        }
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(values.length - 1);
        mPicker.setDisplayedValues(values);
    }

    public int getCurrentItemPosition() {
        return mPicker.getValue();
    }

    /** 代码设置位置不触发监听（同 NumberPicker.setValue）；animated 不做动画 */
    public void setSelectedItemPosition(int position, boolean animated) {
        mPicker.setValue(position);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mListener = listener;
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }
}

// Stand-in for com.heaton.baselib.base.BaseDialog (the app's base library, served by no registry).
package com.heaton.baselib.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public abstract class BaseDialog extends Dialog {
    protected Activity mActivity;

    public BaseDialog(Context context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar); // 全屏透明窗口，布局自己画弹框
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mActivity = (Activity) context;
    }

    protected abstract int layoutId();

    protected void bindData() {
    }

    protected void bindListener() {
    }

    /** 首次 show() 时设置布局，再 bindData、bindListener */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        bindData();
        bindListener();
    }
}

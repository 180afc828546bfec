// Stand-in for com.heaton.baselib.base.BaseDialog (the app's base library, served by no registry).
package com.heaton.baselib.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public abstract class BaseDialog extends Dialog {
    protected Activity mActivity;

    public BaseDialog(Context context) {
        this(context, 0);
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

/*
 * Base activity that fixes a call order for subclasses: onCreate runs the base setup, then
 * bindView, then initLinsenter. Every onResume calls onInitView and then registers mActivity as
 * MyActivityManager's current activity. layoutId delegates to getLayoutResource, and bindData and
 * bindListener are left empty.
 */
package com.dravavex.smartcharger.activity;

import android.os.Bundle;

import com.heaton.baselib.base.BaseActivity;
import com.dravavex.smartcharger.util.MyActivityManager;

public abstract class AbsBaseActivity extends BaseActivity {

    @Override
    protected void bindData() {

    }

    @Override
    protected void bindListener() {

    }


    @Override
    protected int layoutId() {
        return getLayoutResource();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindView();
        initLinsenter();
    }

    protected void bindView() {

    }

    protected abstract int getLayoutResource();

    protected abstract void initLinsenter();

    @Override
    protected void onResume() {
        super.onResume();
        onInitView();
        MyActivityManager.getInstance().setCurrentActivity(mActivity);
    }

    protected abstract void onInitView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

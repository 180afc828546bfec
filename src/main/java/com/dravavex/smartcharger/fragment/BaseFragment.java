/*
 * Base fragment that inflates a subclass-given layout and calls the initData, initView, onLazyLoad
 * and setListener hooks in that order while building the view. setUserVisibleHint records
 * visibility and reruns onLazyLoad once the view is prepared. It also holds one reusable,
 * non-cancelable progress dialog that closes itself after ten seconds or after a requested delay.
 * The main Handler posts both timers, and onDestroy cancels them.
 */
package com.dravavex.smartcharger.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.util.LogUtil;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected FragmentActivity mActivity;
    protected View mRootView;
    protected boolean mIsVisible;
    protected boolean mIsPrepare;
    private AlertDialog mProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity=getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        mRootView=inflater.inflate(setLayoutResouceId(), container, false);
        initData(getArguments());
        initView();
        // Set before onLazyLoad so visibility hints that arrive before the view exists do not
        // trigger a load. The load here runs whatever mIsVisible is.
        mIsPrepare=true;
        onLazyLoad();
        setListener();
        return mRootView;
    }

    //设置布局
    protected abstract int setLayoutResouceId();


    protected void setListener() { }

    protected void initView() { }

    protected void initData(Bundle arguments) { }

    protected void onLazyLoad() { }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible=isVisibleToUser;
        if (isVisibleToUser) {
            onVisibleToUser();
        }
    }

    protected void onVisibleToUser() {
        if (mIsPrepare&&mIsVisible) {
            onLazyLoad();
        }
    }

    /**
     * Returns null when called before onCreateView has inflated the root view.
     */
    protected <T extends View> T findViewById(int id) {
        if (mRootView==null) {return null;}
        return mRootView.findViewById(id);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so both
     * timers run there.
     */
    private Handler handler=new Handler();

    public void showProgressDialog(String message) {
        if (mProgressDialog==null) {
            mProgressDialog=new AlertDialog.Builder(mActivity).setCancelable(false)
                    .create();
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // The content is set after show() so the custom layout replaces the content
            // AlertDialog installs on first show. The layout must contain R.id.message, which is
            // looked up below.
            mProgressDialog.setContentView(R.layout.progress_dialog);
        }
        TextView messageView=mProgressDialog.findViewById(R.id.message);
        messageView.setText(message);

        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Removing before posting restarts the ten-second timeout on each call, so an earlier
        // timer cannot close a newer message early.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000); // 10秒后执行run方法
    }

    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
        }
    };
    /**
     * A separate runnable lets the delayed dismiss be cancelled without touching the ten-second
     * timeout.
     */
    Runnable dismissRunnable=new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
        }
    };


    /**
     * Returns true only if the dialog was showing and this call dismissed it.
     */
    public Boolean dismissProgressDialog() {
        if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            LogUtil.d("dismissProgressDialog");
            return true;
        }
        return false;
    }

    //延时消失
    public void dismissProgressDialog(int delayMillis) {
        // Calling again restarts the delay. The ten-second timeout stays scheduled.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, delayMillis);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(dismissRunnable);
        dismissProgressDialog();
        super.onDestroy();
    }
}

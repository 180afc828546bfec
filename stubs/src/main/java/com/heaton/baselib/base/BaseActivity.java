// Stand-in for com.heaton.baselib.base.BaseActivity (the app's base library, served by no registry).
package com.heaton.baselib.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.heaton.baselib.utils.SPUtils;

import java.util.Locale;

import butterknife.ButterKnife;

public abstract class BaseActivity extends FragmentActivity {
    private static final int PERMISSION_REQUEST = 0x4B1;
    protected final String TAG = getClass().getSimpleName();
    protected Activity mActivity;
    /** 普通进度框：showProgressDialog / dismissProgressDialog() */
    protected ProgressDialog mProgressDialog;
    /** OTA 进度框：showProgressDialog(msg, 1, ..) / dismissProgressDialog(1)，关闭后为 null */
    protected ProgressDialog mOtaProgressDialog;
    private GrantedResult mGrantedResult;

    protected abstract int layoutId();

    protected void bindData() {
    }

    protected void bindListener() {
    }

    /** 保存的语言（share_data / language，如 "en"、"zh_TW"）用于本页面的资源 */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = SPUtils.get(newBase, "language", null);
        if (language != null) {
            String[] parts = language.split("_");
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language));
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(layoutId());
        ButterKnife.bind(this);
        bindData();
        bindListener();
    }

    public Activity getActivity() {
        return this;
    }

    public void toActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = newProgressDialog(this, null);
        }
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /** type 1 为 OTA 进度框，其它为普通进度框 */
    public void showProgressDialog(String message, int type, boolean cancelable) {
        if (type != 1) {
            showProgressDialog(message);
            return;
        }
        if (mOtaProgressDialog == null) {
            mOtaProgressDialog = newProgressDialog(this, null);
        }
        mOtaProgressDialog.setCancelable(cancelable);
        mOtaProgressDialog.setMessage(message);
        if (!mOtaProgressDialog.isShowing()) {
            mOtaProgressDialog.show();
        }
    }

    /** 在 activity 上显示普通进度框，关闭时调用 event.remove() */
    public void showProgressDialog(Activity activity, String message, Event event) {
        dismissProgressDialog();
        mProgressDialog = newProgressDialog(activity, event);
        showProgressDialog(message);
    }

    public void dismissProgressDialog() {
        ProgressDialog dialog = mProgressDialog;
        mProgressDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void dismissProgressDialog(int type) {
        if (type != 1) {
            dismissProgressDialog();
            return;
        }
        ProgressDialog dialog = mOtaProgressDialog;
        mOtaProgressDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private ProgressDialog newProgressDialog(Context context, Event event) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(d -> {
            if (mProgressDialog == d) mProgressDialog = null;
            if (mOtaProgressDialog == d) mOtaProgressDialog = null;
            if (event != null) event.remove();
        });
        return dialog;
    }

    /** 已全部授权时立即回调 true，否则向用户申请并回调实际结果 */
    public void requestPermission(String[] permissions, String rationale, GrantedResult result) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mGrantedResult = result;
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
                return;
            }
        }
        result.onResult(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GrantedResult result = mGrantedResult;
        if (requestCode != PERMISSION_REQUEST || result == null) return;
        mGrantedResult = null;
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        result.onResult(granted);
    }

    public interface GrantedResult {
        void onResult(boolean granted);
    }

    public interface Event {
        void remove();
    }
}

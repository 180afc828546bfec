/*
 * Process-wide application object that sets up shared services once at startup and exposes them
 * through static getters: the context, the instance itself, a database session and the isUsb/isTry
 * flags. onCreate first creates the activity stack and registers callbacks that push each created
 * activity and remove each destroyed one. It then starts the base library, BleManager, the
 * database and the crash handler, and finally constructs a BleProtocol. Every static getter
 * returns null until onCreate has run, so callers rely on the application having been created
 * first.
 */
package com.dravavex.smartcharger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.heaton.baselib.BaseLibApi;
import com.heaton.baselib.Options;
import com.heaton.baselib.crash.CrashHandler;
import com.heaton.baselib.crash.CrashInfo;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.ble.BleProtocol;
import com.dravavex.smartcharger.dao.DaoMaster;
import com.dravavex.smartcharger.dao.DaoSession;
import com.dravavex.smartcharger.util.LogUtil;

import csh.tiro.cc.aes;

import java.util.Stack;

import org.greenrobot.greendao.database.Database;

public class MainApplication extends MultiDexApplication {
    private static Context mContext;
    private static MainApplication mApplication;
    private static DaoSession mDaoSession;
    private static String DATA_BASE_NAME = "magicdisplay";
    /**
     * Process-wide flags read and written only through the static accessors below; they go back to
     * these defaults only when the process restarts, and the Boolean setter also accepts null,
     * which getIsUsb would then return.
     */
    private static Boolean isUsb=false;
    private static Boolean isTry=true;

    public static Boolean getIsUsb() {
        return isUsb;
    }

    public static void setIsUsb(Boolean isUsb) {
        MainApplication.isUsb = isUsb;
    }

    public static Boolean getIsTry() {
        return isTry;
    }

    public static void setTryUsb(boolean tryUsb) {
        isTry=tryUsb;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The stack must exist before the callbacks are registered on the next line, because
        // onActivityCreated adds to it straight away.
        store=new Stack<Activity>();
        MainApplication.this.registerActivityLifecycleCallbacks(new SwitchBackgroundCallbacks());
        aes.keyExpansionDefault();
        mApplication = this;
        mContext = getApplicationContext();
        BaseLibApi.init(this, new Options(false));
        BleManager.getInstance().init(MainApplication.this);
        initDatabase(this);
        initCrash();
        // ProcessLifecycleOwner never dispatches ON_DESTROY, so this observer does not run; the BLE
        // links end with the process itself.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private void onAppDESTROY() {
                BleManager.getInstance().disconnectAll();
            }
        });
        // The new BleProtocol is not stored in any field here, so only its constructor's side
        // effects last.
        new BleProtocol();

    }

    private void initCrash() {
        new CrashHandler.Builder().crashUploader(new CrashHandler.CrashUploader() {
            @Override
            public void crashMessage(CrashInfo crashInfo) {
                // Crash details in crashInfo are neither logged nor sent anywhere here; only a
                // fixed message is written.
                Log.e("MainApplication", "uploadCrashMessage: ");
            }

        }).build().init(this);
    }


    public static Context getContext() {
        return mContext;
    }

    public static MainApplication getInstance() {
        return mApplication;
    }

    /**
     * SQLiteOpenHelper-based getWritableDb creates the file named by DATA_BASE_NAME if it is
     * missing, and the single session built from it is kept in the static field for getDaoSession.
     */
    private void initDatabase(Context application) {
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(application, DATA_BASE_NAME);
        Database writableDatabase = devOpenHelper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(writableDatabase);
        mDaoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return mDaoSession;
    }
    public Stack<Activity> store;

    /**
     * Returns the most recently created activity that has not been destroyed, which is not
     * necessarily the visible one; Stack.lastElement throws NoSuchElementException when no
     * activity is alive.
     */
    public Activity getCurActivity() {
        LogUtil.d("当前Activity："+store.lastElement().toString());
        return store.lastElement();
    }

    private class SwitchBackgroundCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            //增加到Activity栈中
            store.add(activity);
            LogUtil.d("====add activity:"+activity.toString());
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtil.d("====remove activity:"+activity.toString());
            // remove(Object) drops the matching entry wherever it sits, so activities finishing
            // out of order do not corrupt the stack's top.
            store.remove(activity);
        }
    }
}

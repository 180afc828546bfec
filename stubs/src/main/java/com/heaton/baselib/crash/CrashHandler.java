// Stand-in for com.heaton.baselib.crash.CrashHandler (the app's base library, served by no registry).
package com.heaton.baselib.crash;

import android.content.Context;

/** 未捕获异常：先交给 CrashUploader，再交给原来的处理器 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final CrashUploader mUploader;
    private Thread.UncaughtExceptionHandler mDefault;

    private CrashHandler(CrashUploader uploader) {
        mUploader = uploader;
    }

    public void init(Context context) {
        mDefault = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (mUploader != null) {
            mUploader.crashMessage(new CrashInfo(t, e));
        }
        if (mDefault != null) {
            mDefault.uncaughtException(t, e);
        }
    }

    public interface CrashUploader {
        void crashMessage(CrashInfo crashInfo);
    }

    public static class Builder {
        private CrashUploader mUploader;

        public Builder crashUploader(CrashUploader uploader) {
            mUploader = uploader;
            return this;
        }

        public CrashHandler build() {
            return new CrashHandler(mUploader);
        }
    }
}

// Stand-in for com.heaton.baselib.crash.CrashInfo (the app's base library, served by no registry).
package com.heaton.baselib.crash;

public class CrashInfo {
    public final String threadName;
    public final Throwable throwable;

    CrashInfo(Thread thread, Throwable throwable) {
        this.threadName = thread.getName();
        this.throwable = throwable;
    }
}

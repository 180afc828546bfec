// Stand-in for com.heaton.baselib.BaseLibApi (the app's base library, served by no registry).
package com.heaton.baselib;

import android.app.Application;

public class BaseLibApi {
    private static Application sApplication;
    private static Options sOptions;

    /** 记住应用与选项；替身的其它工具都从调用方拿 Context，无需更多初始化 */
    public static void init(Application application, Options options) {
        sApplication = application;
        sOptions = options;
    }
}

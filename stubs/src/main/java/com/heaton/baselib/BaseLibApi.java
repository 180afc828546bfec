// Stand-in for com.heaton.baselib.BaseLibApi (the app's base library, served by no registry).
package com.heaton.baselib;

import android.app.Application;

public class BaseLibApi {
    /** 替身无需初始化：其它工具都从调用方拿 Context，也没有代码读取选项 */
    public static void init(Application application, Options options) {
    }
}

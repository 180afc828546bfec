// Stand-in for com.heaton.baselib.Options (the app's base library, served by no registry).
package com.heaton.baselib;

public class Options {
    /** 替身不保存 debug：没有代码读取它 */
    public Options(boolean debug) {
    }
}

// Stand-in for com.heaton.baselib.Options (the app's base library, served by no registry).
package com.heaton.baselib;

public class Options {
    final boolean debug;

    public Options(boolean debug) {
        this.debug = debug;
    }
}

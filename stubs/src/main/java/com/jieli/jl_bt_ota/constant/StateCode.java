// Stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota): the engine's connection states.
package com.jieli.jl_bt_ota.constant;

public final class StateCode {
    public static final int CONNECTION_DISCONNECT = 0;
    public static final int CONNECTION_OK = 1;
    public static final int CONNECTION_CONNECTING = 2;

    private StateCode() {
    }
}

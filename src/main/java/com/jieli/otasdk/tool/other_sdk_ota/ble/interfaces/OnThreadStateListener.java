/*
 * Callback told when a thread starts and ends, given its id and name.
 */
package com.jieli.otasdk.tool.other_sdk_ota.ble.interfaces;

public interface OnThreadStateListener {

    void onStart(long threadId, String name);

    void onEnd(long threadId, String name);
}

/*
 * Wraps one dynamically registered BroadcastReceiver that turns five system battery and power
 * broadcasts into calls on a single BatteryStateListener. register stores the listener and
 * registers the receiver with the held Context, and unregister removes the receiver and drops the
 * listener. Calls must therefore alternate: register first, then unregister.
 */
package com.dravavex.smartcharger.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 监听电池广播：电量变化、接上/拔掉电源、电量低、电量恢复
 */
public class BatteryUtils {

    public interface BatteryStateListener {
        void onStateChanged(int level);

        void onStatePowerConnected();

        void onStatePowerDisconnected();

        void onStateLow();

        void onStateOkay();
    }

    private final Context context;
    /**
     * Set by register and cleared by unregister; the receiver reads it on each broadcast and
     * ignores broadcasts while it is null.
     */
    private BatteryStateListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (listener == null || intent.getAction() == null) {
                return;
            }
            // Actions other than the five cases fall through the switch without effect.
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED:
                    // EXTRA_LEVEL is the raw level, measured against EXTRA_SCALE; 0 is passed when
                    // the extra is missing.
                    listener.onStateChanged(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    listener.onStatePowerConnected();
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    listener.onStatePowerDisconnected();
                    break;
                case Intent.ACTION_BATTERY_LOW:
                    listener.onStateLow();
                    break;
                case Intent.ACTION_BATTERY_OKAY:
                    listener.onStateOkay();
                    break;
            }
        }
    };

    public BatteryUtils(Context context) {
        this.context = context;
    }

    public void register(BatteryStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state and
        // onStateChanged fires soon after register, without waiting for a change.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        // Android throws IllegalArgumentException here if the receiver is not registered, so this
        // must follow a register call.
        context.unregisterReceiver(receiver);
        listener = null;
    }
}

// Stand-in for the phone around the app under Robolectric (host side): its battery (a sticky
// ACTION_BATTERY_CHANGED, power connected/disconnected broadcasts), its Bluetooth radio, and the
// permissions the manifest asks for, granted as a user answering "allow" would, and the binding
// of the manifest's services.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    public int level;
    public boolean plugged;
    /** System.currentTimeMillis() when the cable went in (the clock MainActivity reads) */
    public long plugTime;

    public Phone(int level, boolean plugged) throws PackageManager.NameNotFoundException {
        this.level = level;
        this.plugged = plugged;
        plugTime = plugged ? System.currentTimeMillis() : 0;
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        setBluetooth(true);
        battery();
        // the system's part of bindService: the manifest's service created on the first bind and
        // destroyed after the last unbind (Robolectric's real bound services)
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The sticky battery state: level of 100, status charging/full/discharging, plugged into USB or not. */
    private void battery() {
        int status = !plugged ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level >= 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING;
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_USB : 0));
    }

    public void setLevel(int level) {
        this.level = level;
        battery();
    }

    public void plug() {
        plugged = true;
        plugTime = System.currentTimeMillis();
        battery();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    }

    public void unplug() {
        plugged = false;
        battery();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
    }

    /** Switches the radio; the shadow sends no state broadcast by itself, so this sends it. */
    public void setBluetooth(boolean on) {
        int previous = adapter.getState();
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
    }
}

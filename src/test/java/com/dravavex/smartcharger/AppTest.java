package com.dravavex.smartcharger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.widget.ListView;

import com.dravavex.smartcharger.activity.MainActivity;
import com.dravavex.smartcharger.ble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.Charger;
import stubs.Phone;
import stubs.StartRun;

/** Base of the job tests: the phone, one charger in range, and the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected Phone phone;
    protected Charger charger;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void phoneAndCharger() throws Exception {
        phone = new Phone(80, true);
        charger = new Charger(phone, "SmartCharger", "C0:FF:EE:00:00:01", "TR2204R007-238");
    }

    /**
     * The app closed as a user closes it, then the static state that outlives a test in the
     * sandbox (the BLE library's links and scan, the app's flags) set back as a new process has it.
     */
    @After
    public void closeApp() {
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // as the system does for a destroyed activity: what it left bound is unbound, the service destroyed
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection c : new ArrayList<>(shadowOf(phone.app).getBoundServiceConnections())) {
            phone.app.unbindService(c);
        }
        shadowOf(Looper.getMainLooper()).idle();
        BleManager.getInstance().released();
        BleManager.getInstance().stopSendDataThread();
        BleManager.getInstance().setOTAUpdatingMac("");
        MainActivity.curDevice = null;
        MainActivity.mIsUpdating = false;
        MainApplication.setTryUsb(true);
        MainApplication.setIsUsb(false);
    }

    /** Starts the launcher, lets the splash pass and returns the screen it opened. */
    protected ActivityController<? extends Activity> launch() throws Exception {
        Intent launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        ActivityController<? extends Activity> splash = StartRun.start(launcher);
        idle(2600);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause();
        ActivityController<? extends Activity> home = StartRun.start(next);
        splash.stop().destroy();
        idle(500);
        started.add(home);
        return home;
    }

    /** The home screen with the privacy prompt agreed to, as a user does on a first start. */
    @SuppressWarnings("unchecked")
    protected ActivityController<MainActivity> home() throws Exception {
        ActivityController<? extends Activity> home = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            prompt.findViewById(R.id.confirm_btn).performClick();
            idle(300);
        }
        return (ActivityController<MainActivity>) home;
    }

    /** The charger connected as a user does: "+" opens the list, its row tapped, the list closed once it is connected. */
    protected void connect(MainActivity home) throws Exception {
        // plugged into the charger just now: the app asks about a plug the charger reports from long before
        phone.unplug();
        phone.plug();
        idle(600);
        home.findViewById(R.id.iv_increase).performClick();
        idle(300);
        Dialog list = ShadowDialog.getLatestDialog();
        charger.advertise();
        idle(300);
        ((ListView) list.findViewById(R.id.lstv_device_c)).performItemClick(null, 0, 0);
        idle(300);
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            idle(100);
        }
        list.findViewById(R.id.rl_root).performClick();
        idle(100);
    }

    protected static void idle(long ms) throws InterruptedException {
        StartRun.idle(ms);
    }
}

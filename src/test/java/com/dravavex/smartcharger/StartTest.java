/*
 * Robolectric test of a cold start: the launcher intent's splash screen, then the home screen
 * launched twice, first with the privacy prompt and then without it. It checks that the splash
 * logo's drawable changes over time, that home shows the phone's level, that confirming closes the
 * prompt, that destroying home releases its wake lock, and that a scan started by home hears the
 * simulated charger through a listener registered on BleManager.
 */
package com.dravavex.smartcharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.smartcharger.activity.MainActivity;
import com.dravavex.smartcharger.ble.BleListener;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.util.CustomDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import stubs.StartRun;

/** The start: splash animating, then home with the phone's level, the privacy prompt once, the scan hearing the charger. */
public class StartTest extends AppTest {

    @Test
    public void splashThenHomeWithLevelPromptOnceAndScan() throws Exception {
        ActivityController<? extends Activity> splash = StartRun.start(
                phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        ImageView logo = splash.get().findViewById(R.id.main_logo);
        idle(150);
        Drawable first = logo.getDrawable();
        idle(300);
        // A different drawable object after 300 ms more shows the logo's frames are being swapped.
        assertNotSame("the splash animates", first, logo.getDrawable());
        splash.pause().stop().destroy();

        ActivityController<? extends Activity> home = launch();
        assertTrue(home.get() instanceof MainActivity);
        assertEquals("80", ((TextView) home.get().findViewById(R.id.wave_text)).getText().toString());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue("privacy prompt on a first start", prompt.isShowing());
        prompt.findViewById(R.id.confirm_btn).performClick();
        idle(200);
        assertFalse(prompt.isShowing());
        // Builds a one-button CustomDialog without showing it, only to check its layout keeps the
        // message view visible.
        View message = new CustomDialog.Builder(home.get()).setMessage("m").setPositiveButton("OK", null)
                .create().findViewById(R.id.message);
        assertEquals("a one-button dialog shows its message", View.VISIBLE, message.getVisibility());
        home.pause().stop().destroy();
        // getLatestWakeLock is the most recently created lock; once home is destroyed it must no
        // longer be held.
        assertFalse("wake lock released with the screen", ShadowPowerManager.getLatestWakeLock().isHeld());

        // Cleared so getLatestDialog can return only a dialog made by the second launch; null or
        // hidden both mean no prompt.
        ShadowDialog.reset();
        launch();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue("no prompt after agree", again == null || !again.isShowing());

        List<String> heard = new ArrayList<>();
        // Records every scanned device's address; the other callbacks are not needed here.
        BleManager.getInstance().registerBleListener(new BleListener() {
            @Override
            public boolean filterDevice(BleDevice device, int rssi, byte[] scanRecord) {
                heard.add(device.getBleAddress());
                return false;
            }

            @Override
            public void onChanged(BleDevice device, byte[] value) {
            }

            @Override
            public void onOtaChanged(BleDevice device, byte[] value) {
            }
        });
        // advertise() hands one scan result to every running scan callback and returns false if
        // none is running.
        assertTrue("a scan runs", charger.advertise());
        // Lets the main looper deliver the result to the listener before the address is checked.
        idle(100);
        assertTrue(heard.contains(charger.address));
    }
}

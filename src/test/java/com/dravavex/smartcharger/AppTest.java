package com.dravavex.smartcharger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dravavex.smartcharger.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

    @Before
    public void phoneAndCharger() throws Exception {
        phone = new Phone(80, true);
        charger = new Charger(phone, "SmartCharger", "C0:FF:EE:00:00:01", "TR2204R007-238");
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

    protected static void idle(long ms) throws InterruptedException {
        StartRun.idle(ms);
    }
}

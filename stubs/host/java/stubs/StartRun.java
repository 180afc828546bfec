// Stand-in for the phone's launcher, the part run under Robolectric: the phone and one charger in
// range, the manifest's launcher started, the splash's 2.5 s let pass, a PNG of each screen reached
// (the privacy prompt agreed to as a user would), the charger heard by BleManager's scan.
// System properties: level, charging, version (the charger's), shots (the PNG folder).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.ble.BleListener;
import com.dravavex.smartcharger.ble.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    private final File shots = new File(System.getProperty("shots", "target/screens"));
    private int screen;

    @Test
    public void start() throws Exception {
        Phone phone = new Phone(Integer.getInteger("level", 80), !"false".equals(System.getProperty("charging")));
        Charger charger = new Charger(phone, "SmartCharger", "C0:FF:EE:00:00:01",
                System.getProperty("version", "TR2204R007-238"));
        System.out.println("Start: phone at " + phone.level + " %, " + (phone.plugged ? "charging" : "not charging")
                + "; charger " + charger.name + " " + charger.address + " in range, version " + charger.version);

        Intent launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        ActivityController<? extends Activity> splash = start(launcher);
        idle(300);
        shot(splash.get(), "splash");
        idle(1000);
        shot(splash.get(), "splash");
        idle(1300);
        // Unlike the system, which would start the activity the splash asked for, Robolectric only
        // records the intent, so this run takes it and starts it itself; the splash is paused
        // first, so the two screens change in the system's order.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause();
        ActivityController<? extends Activity> home = start(next);
        splash.stop();
        // The splash is destroyed only if it called finish, as the system would destroy it;
        // otherwise it stays stopped, as it would behind the new screen.
        if (splash.get().isFinishing()) {
            splash.destroy();
        }
        idle(1000);
        shot(home.get(), "home");
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            prompt.findViewById(R.id.confirm_btn).performClick(); // "agree", as a user taps it
            idle(500);
            shot(home.get(), "home");
        }

        BleManager.getInstance().registerBleListener(new BleListener() {
            @Override
            public boolean filterDevice(BleDevice device, int rssi, byte[] scanRecord) {
                System.out.println("Start: BleManager's scan sees " + device.getBleName() + " " + device.getBleAddress()
                        + " rssi " + rssi);
                return false;
            }

            @Override
            public void onChanged(BleDevice device, byte[] value) {
            }

            @Override
            public void onOtaChanged(BleDevice device, byte[] value) {
            }
        });
        System.out.println("Start: scanning " + BleManager.getInstance().isScaning() + ", charger advertises");
        if (!charger.advertise()) {
            System.out.println("Start: no scan running, the charger was not heard");
        }
        idle(500);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** Lets ms pass on the main looper in small steps, and as much real time for the app's own threads. */
    public static void idle(long ms) throws InterruptedException {
        // Each 50 ms step sleeps on the real clock and then moves the paused main looper on by the
        // same 50 ms, so posted delays fire alongside the app's own threads.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The activity's window drawn into a PNG, with the dialogs showing on top of it. */
    private void shot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        StringBuilder shown = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            if ((p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (p.dimAmount * 255), 0, 0, 0));
            }
            View view = dialog.getWindow().getDecorView();
            Rect at = new Rect();
            Gravity.apply(p.gravity == 0 ? Gravity.CENTER : p.gravity, view.getWidth(), view.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), at);
            canvas.save();
            canvas.translate(at.left, at.top);
            view.draw(canvas);
            canvas.restore();
            shown.append(", with ").append(dialog.getClass().getSimpleName()).append(" on top");
        }
        shots.mkdirs();
        File file = new File(shots, (++screen) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: screen " + screen + ": " + name + " (" + activity.getClass().getSimpleName()
                + shown + ") -> " + file);
    }
}

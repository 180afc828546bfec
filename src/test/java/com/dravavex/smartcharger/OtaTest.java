/*
 * Robolectric tests that drive MainActivity's firmware upgrade against the stub charger. Each test
 * sets the version the charger reports, connects, and then lets watch step the main looper one
 * task at a time. While it runs, watch records every distinct OTA dialog text in shown and ORs the
 * keep-screen-on flag into keptOn. The assertions then check the recorded percentages and final
 * texts, and compare the bytes the charger received with the asset file. drop and comeBack
 * simulate a lost link and the charger advertising again until the app reconnects.
 */
package com.dravavex.smartcharger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;

import com.dravavex.smartcharger.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Charger;

/** Firmware upgrade: the charger's version read, the file chosen by it, sent, progress in two phases. */
public class OtaTest extends AppTest {
    /** Each new text of the OTA dialog, then "closed" once it went away. */
    private final List<String> shown = new ArrayList<>();
    /**
     * Set if FLAG_KEEP_SCREEN_ON was on at any recorded dialog change; it is only ever ORed, never
     * cleared.
     */
    private boolean keptOn;

    @Test
    public void upgradableChargerGetsItsFileWithBothPhasesShown() throws Exception {
        // This version leads the app to send TR2204R007-238.ufw, the file checked at the end.
        charger.version = "TR2204R007-236";
        MainActivity main = home().get();
        connect(main);
        watch(main, 6000, () -> shown.contains("closed"));

        String upgrading = main.getString(R.string.ota_upgrading) + ": ";
        List<Integer> percents = new ArrayList<>();
        // The last two entries are the completed text and "closed", and every earlier entry must
        // be a progress text; Math.max keeps subList's end from going negative when fewer than two
        // texts were seen.
        for (String text : shown.subList(0, Math.max(0, shown.size() - 2))) {
            assertTrue(shown.toString(), text.startsWith(upgrading) && text.endsWith("%"));
            // For example, the prefix plus "37%" parses to 37: the prefix and the trailing "%" are
            // cut off.
            percents.add(Integer.parseInt(text.substring(upgrading.length(), text.length() - 1)));
        }
        // 50 must appear because phase 0 ends there and phase 1 starts there.
        assertTrue(shown.toString(), percents.size() > 3 && percents.get(0) == 0 && percents.contains(50));
        // Values must rise strictly, e.g. 0, 12, 50, 75, 100; watch never records the same text
        // twice in a row, so a stalled value cannot repeat.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue("phase 0 in 0-50 %, phase 1 in 50-100 %: " + shown,
                    percents.get(i - 1) < percents.get(i) && percents.get(i) <= 100);
        }
        assertEquals(Arrays.asList(main.getString(R.string.ota_upd_completed), "closed"),
                shown.subList(shown.size() - 2, shown.size()));
        assertTrue("screen kept on while upgrading", keptOn);
        // The flag is set while upgrading and cleared once the dialog has closed.
        assertFalse(keepScreenOn(main));
        assertArrayEquals(file("TR2204R007-238.ufw"), charger.firmware.toByteArray());
    }

    @Test
    public void versionPicksTheFile() throws Exception {
        MainActivity main = home().get();
        // Each pair is a reported version and the asset the charger must receive for it.
        String[][] cases = {{"TR2108R003-23", "TR2108R003-25.ufw"}, {"TR2108R003-120", "TR2108R003-121.ufw"},
                {"TR2108R003-201", "TR2108R003-203.ufw"}};
        for (String[] c : cases) {
            charger.version = c[0];
            shown.clear();
            // The first case connects fresh; the later ones follow drop(), so the saved device
            // reconnects by itself.
            if (charger.link == null) {
                connect(main);
            } else {
                comeBack();
            }
            watch(main, 6000, () -> shown.contains("closed"));
            assertArrayEquals(c[0], file(c[1]), charger.firmware.toByteArray());
            assertTrue(c[0] + " flagged for OTA from its advertised version", MainActivity.curDevice.isOTA());
            drop();
        }
    }

    @Test
    public void notUpgradableChargerIsLeftAlone() throws Exception {
        MainActivity main = home().get(); // the charger at TR2204R007-238
        connect(main);
        // The condition never holds, so the full 3 s pass, which shows that nothing starts.
        watch(main, 3000, () -> false);
        assertTrue("connected", shadowOf(charger.link.gatt).isConnected());
        assertEquals(0, charger.firmware.size());
        assertEquals("no OTA dialog", 0, shown.size());
    }

    @Test
    public void dropMidUpgradeEndsItAndTheReconnectUpgradesAgain() throws Exception {
        charger.version = "TR2204R007-236";
        MainActivity main = home().get();
        connect(main);
        // Stop as soon as the first bytes arrive; the next line proves the transfer is still
        // incomplete when the link drops.
        watch(main, 4000, () -> charger.firmware.size() > 0);
        assertTrue(charger.firmware.size() < file("TR2204R007-238.ufw").length);
        drop();
        shown.clear();
        comeBack();
        watch(main, 6000, () -> shown.contains("closed"));
        // After reconnecting, the upgrade restarts at 0% rather than resuming.
        assertTrue("started again: " + shown, shown.contains(main.getString(R.string.ota_upgrading) + ": 0%"));
        assertArrayEquals(file("TR2204R007-238.ufw"), charger.firmware.toByteArray());
    }

    @Test
    public void leavingMidUpgradeCancelsIt() throws Exception {
        charger.version = "TR2108R003-120";
        ActivityController<MainActivity> home = home();
        connect(home.get());
        watch(home.get(), 4000, () -> charger.firmware.size() > 0);
        home.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.pause().stop().destroy();
        // On a fresh launch, clicking iv_increase brings up the dialog whose list lstv_device_c is
        // tapped below.
        launch().get().findViewById(R.id.iv_increase).performClick();
        // The charger holds fewer bytes than the file, so leaving the screen stopped the transfer.
        assertTrue("cancelled", charger.firmware.size() < file("TR2108R003-121.ufw").length);
        idle(600);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstv_device_c)).performItemClick(null, 0, 0);
        idle(1600);
        assertFalse("row tapped: disconnected, as with no upgrade running", shadowOf(charger.link.gatt).isConnected());
    }

    private static byte[] file(String name) throws Exception {
        // The path is relative, so it is resolved against the working directory of the test run.
        return Files.readAllBytes(Paths.get("src/main/assets/ota", name));
    }

    private static boolean keepScreenOn(MainActivity main) {
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** The charger drops the connection (out of range). */
    private void drop() throws InterruptedException {
        // The 800 ms idle lets the app handle the disconnect callback.
        shadowOf(charger.link.gatt).notifyDisconnection(charger.address);
        idle(800);
    }

    /** Back in range, the charger advertises until the app (which saved it as reconnectable) connects again. */
    private void comeBack() throws InterruptedException {
        Charger.Link old = charger.link;
        // Up to 16 rounds of 500 ms (8 s); the loop ends early once charger.link is a new object,
        // meaning the app has connected again.
        for (int i = 0; i < 16 && charger.link == old; i++) {
            charger.advertise();
            idle(500);
        }
    }

    /**
     * Lets up to ms pass (real time too), running the main looper's tasks one at a time so that
     * every text of the OTA dialog is seen; stops once done holds.
     */
    private void watch(MainActivity main, long ms, BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String upgrading = main.getString(R.string.ota_upgrading);
        String completed = main.getString(R.string.ota_upd_completed);
        // Each 10 ms step sleeps in real time and advances the simulated clock, so delayed posts
        // become due.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 10) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // Due tasks run one by one, so a message changed and changed again within one step is
            // not missed.
            while (!looper.isIdle() && !done.getAsBoolean()) {
                looper.runOneTask();
                Dialog d = ShadowDialog.getLatestDialog();
                // No ProgressDialog gives "", a dismissed one gives "closed", and a showing one
                // gives its message.
                String text = !(d instanceof ProgressDialog) ? "" : !d.isShowing() ? "closed"
                        : String.valueOf(shadowOf((ProgressDialog) d).getMessage());
                // "closed" counts only after some OTA text was recorded, so a dialog dismissed
                // before any upgrade is ignored.
                boolean ota = text.startsWith(upgrading) || text.equals(completed) || !shown.isEmpty() && text.equals("closed");
                if (ota && (shown.isEmpty() || !text.equals(shown.get(shown.size() - 1)))) {
                    shown.add(text);
                    keptOn |= keepScreenOn(main);
                }
            }
        }
    }
}

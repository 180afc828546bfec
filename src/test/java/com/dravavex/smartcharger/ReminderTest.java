/*
 * Robolectric tests for the reminder switches, which are saved in the "sign" SharedPreferences,
 * and for the alerts they control. The phone stub changes plug state and battery level, and
 * ShadowToneGenerator and ShadowVibrator show what the app played. One test recreates the activity
 * to check that saved switches are restored. Another stops the activity to check the bound
 * background service: its notification, the level it sends to the charger, and its full-battery
 * alert. assertSwitches reads the five switches in a fixed order: master, tips_ing, shock_ing,
 * tips, shock.
 */
package com.dravavex.smartcharger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dravavex.smartcharger.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

/** Reminders: the switches kept in "sign", the unplug and full alerts, and the background service. */
public class ReminderTest extends AppTest {
    /**
     * Vibration pattern: no delay, 500 ms on, no pause, 500 ms on.
     */
    private static final long[] PATTERN = {0, 500, 0, 500};

    /** Job 1: the switches come back on the next start; master off shows the four off under covers and silences them. */
    @Test
    public void switchesSavedAndRestoredOnNextStart() throws Exception {
        ActivityController<MainActivity> home = home();
        tap(home.get(), R.id.s_shock_ing);
        tap(home.get(), R.id.s_remind);
        assertSwitches(home.get(), false, false, false, false, false);
        SharedPreferences sign = phone.app.getSharedPreferences("sign", Context.MODE_PRIVATE);
        // The default is true, so reading false proves the value was written.
        assertEquals(false, sign.getBoolean("switchRemind", true));
        assertEquals(false, sign.getBoolean("switchShockIng", true));
        // tips_ing was never tapped, so it stays true in storage while the screen shows it off.
        assertEquals("the four keep their own values", true, sign.getBoolean("switchTipsIng", true));

        home.pause().stop().destroy();
        MainActivity next = home().get();
        assertSwitches(next, false, false, false, false, false);
        assertEquals(View.VISIBLE, cover(next, R.id.s_tips_ing).getVisibility());
        assertEquals(View.VISIBLE, cover(next, R.id.s_tips).getVisibility());
        // With the master off, unplugging must make neither sound nor vibration.
        phone.unplug();
        idle(1000);
        assertTrue("master off: no sound", tones().isEmpty());
        assertNull("master off: no vibration", vibration());

        tap(next, R.id.s_remind);
        // Turning the master back on shows the stored values again; shock_ing stays off from the
        // earlier tap.
        assertSwitches(next, true, true, false, true, true);
        assertEquals(View.GONE, cover(next, R.id.s_tips_ing).getVisibility());
        assertEquals(View.GONE, cover(next, R.id.s_tips).getVisibility());
    }

    /** Job 1: unplugging and reaching 100 % alert per their switches, once per plug; the wave follows the level. */
    @Test
    public void unplugAndFullAlertsFollowTheirSwitches() throws Exception {
        MainActivity a = home().get();
        View charging = a.findViewById(R.id.wave_electric);
        assertEquals(View.VISIBLE, charging.getVisibility());
        assertNotNull(a.findViewById(R.id.wave_circle2).getAnimation());
        // shock_ing and tips are now off, so unplugging should only sound and reaching full should
        // only vibrate.
        tap(a, R.id.s_shock_ing);
        tap(a, R.id.s_tips);

        phone.unplug();
        idle(1000);
        assertEquals(List.of(ToneGenerator.TONE_PROP_NACK), tones());
        assertNull(vibration());
        assertEquals(View.GONE, charging.getVisibility());
        assertNull(a.findViewById(R.id.wave_circle2).getAnimation());

        phone.plug();
        phone.setLevel(100);
        // 6 s covers the screen's 5 s refresh, so the level of 100 is picked up.
        idle(6000);
        assertEquals("100", ((TextView) a.findViewById(R.id.wave_text)).getText().toString());
        assertArrayEquals(PATTERN, vibration());
        assertEquals("no full sound", List.of(ToneGenerator.TONE_PROP_NACK), tones());

        // Clearing the pattern and waiting 5 s more, still plugged, checks that the full alert
        // does not repeat.
        ShadowVibrator.reset();
        idle(5000);
        assertNull("one alert per plug", vibration());
    }

    /** Job 2: in the background the bound service shows its notification, sends the level and alerts at full; back unbinds. */
    @Test
    public void backgroundServiceNotifiesSendsLevelAndAlerts() throws Exception {
        ActivityController<MainActivity> home = home();
        connect(home.get());
        // A first stop and resume must leave no service connection behind; the alerts reset
        // afterwards drop anything played so far.
        home.pause().stop();
        idle(100);
        home.restart().resume();
        idle(100);
        assertTrue(shadowOf(phone.app).getBoundServiceConnections().isEmpty());
        ShadowVibrator.reset();
        ShadowToneGenerator.reset();

        home.pause().stop();
        idle(100);
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(phone.app.getString(R.string.app_name), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(phone.app.getString(R.string.notification_message),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // -1 is a marker, so the charger's level shows when a value was next sent.
        charger.level = -1;
        phone.setLevel(100);
        idle(5500);
        assertEquals("the screen's own 5 s refresh stopped with it", -1, charger.level);
        assertNull(vibration());
        // About 12 s have passed since the stop, past the service's 10 s check.
        idle(6500);
        assertEquals("the service's check, 10 s after binding", 100, charger.level);
        assertArrayEquals(PATTERN, vibration());
        // Full plays the ACK tone, unlike the NACK tone played on unplug.
        assertEquals(List.of(ToneGenerator.TONE_PROP_ACK), tones());

        home.restart().resume();
        idle(100);
        assertTrue(shadowOf(phone.app).getBoundServiceConnections().isEmpty());
        assertTrue("the service ends with its notification", shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** A tap, then a frame for ButterKnife's debounce to let the next one through. */
    private static void tap(MainActivity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        idle(50);
    }

    private static void assertSwitches(MainActivity a, boolean... on) {
        int[] ids = {R.id.s_remind, R.id.s_tips_ing, R.id.s_shock_ing, R.id.s_tips, R.id.s_shock};
        for (int i = 0; i < ids.length; i++) {
            // The resource entry name labels whichever switch fails.
            assertEquals(a.getResources().getResourceEntryName(ids[i]), on[i], ((Switch) a.findViewById(ids[i])).isChecked());
        }
    }

    /** What stands over a group of switches: its ViewStub, or the cover it inflated. */
    private static View cover(MainActivity a, int switchId) {
        // The switch's grandparent is its group, and child 1 of the group is the stub or the cover
        // it inflated.
        return ((ViewGroup) a.findViewById(switchId).getParent().getParent()).getChildAt(1);
    }

    private long[] vibration() {
        // This is null when nothing vibrated since the last reset.
        return shadowOf((Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    private static List<Integer> tones() {
        List<Integer> played = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            // Tone types are kept in the order they were played.
            played.add(tone.type());
        }
        return played;
    }
}

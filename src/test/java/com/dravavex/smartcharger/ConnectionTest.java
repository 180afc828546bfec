/*
 * Drives the charger-connection flow end to end under Robolectric, with stub phone and charger
 * objects. A second charger that is busy and has a stronger signal is always in range. The helpers
 * open the list, tap rows after the click filter, and poll until links appear or drop. Each test
 * then checks row text and order, toasts, progress messages, the reconnect flag saved in the
 * database, the warning dialog, and what the stub charger was sent or received.
 */
package com.dravavex.smartcharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.smartcharger.activity.ConnectDialog;
import com.dravavex.smartcharger.activity.MainActivity;
import com.dravavex.smartcharger.activity.MenuDialog;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.dao.bean.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import stubs.Charger;

/**
 * Issue 6: the "+" dialog lists chargers; tapping one connects it (phone charging, charger ready),
 * the USB report and the plug-time check, the 5 s level, disconnects and reconnects. A second
 * charger, busy (state 1) and with a stronger signal, is always in range.
 */
public class ConnectionTest extends AppTest {
    /**
     * Set to state 1 and rssi -40 in busyChargerAndCableOut, so it sorts above the main charger
     * and connecting to it must be refused.
     */
    private Charger busy;
    private MainActivity main;
    private ConnectDialog dialog;
    private ListView rows;
    /**
     * Filled by onMessageEvent only while the test has registered itself with EventBus, which only
     * the USB-report test does.
     */
    private final List<MessageEvent> events = new ArrayList<>();

    @Before
    public void busyChargerAndCableOut() throws Exception {
        busy = new Charger(phone, "SmartCharger", "C0:FF:EE:00:00:02", "TR2204R007-238");
        busy.state = 1;
        busy.rssi = -40;
        phone.unplug(); // the cable goes in once the app runs, so the charger's plug time matches
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event);
    }

    /** Home, the cable plugged (if asked), "+" tapped, both chargers heard. */
    private void open(boolean plug) throws Exception {
        // home() agrees to the privacy prompt. Plugging before "+" is tapped means the phone is
        // charging when a row is tapped.
        main = home().get();
        if (plug) {
            phone.plug();
        }
        tap(main.findViewById(R.id.iv_increase));
        dialog = (ConnectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        rows = dialog.findViewById(R.id.lstv_device_c);
        // Both advertisements must be accepted by the stubs; the 100 ms idle that follows lets the
        // scan results reach the list.
        assertTrue(charger.advertise());
        assertTrue(busy.advertise());
        idle(100);
    }

    /** A tap, after the half second ClickFilter wants between taps. */
    private static void tap(View view) throws InterruptedException {
        // 550 ms is more than the 500 ms that ClickFilter requires; the idle after the click lets
        // the work it posts run.
        idle(550);
        view.performClick();
        idle(100);
    }

    /**
     * Matches rows by address. It builds the row view through the adapter, so performItemClick
     * gets a real view, and it fails loudly when the charger was never listed.
     */
    private void tapRow(Charger c) throws InterruptedException {
        idle(550);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((BleDevice) rows.getItemAtPosition(i)).getBleAddress().equals(c.address)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no row for " + c.address);
    }

    /** "name address state" of each row, top first. */
    private List<String> shown() {
        // Each row is rebuilt through the adapter with no recycled view, so the text read is what
        // the adapter binds now and does not depend on the list's layout.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            out.add(text(row, R.id.tv_device_name) + " " + text(row, R.id.tv_device_address) + " "
                    + text(row, R.id.tv_device_state));
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A charger counts as linked only while BleManager's connected-device list holds its address.
     */
    private static boolean linked(Charger c) {
        for (BleDevice d : BleManager.getInstance().getConnectedDevices()) {
            if (d.getBleAddress().equals(c.address)) {
                return true;
            }
        }
        return false;
    }

    /** Lets time pass until done holds (at most ms), then asserts it. */
    private static void until(String what, long ms, BooleanSupplier done) throws InterruptedException {
        // Polls in 100 ms steps. For example, ms = 4000 allows at most 40 idles. The final assert
        // checks once more, so a condition that became true on the last step still passes.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            idle(100);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Taps the charger's row and lets it connect and get ready (the USB-state request sent). */
    private void connect(Charger c) throws Exception {
        // 4 s for the link to appear, then 1200 ms more so the follow-up USB-state request has
        // been sent.
        tapRow(c);
        until("connected", 4000, () -> linked(c));
        idle(1200);
    }

    /**
     * Returns null when no Device row was ever saved for the address, and otherwise the stored
     * reconnect flag; refusal tests rely on the null case.
     */
    private static Boolean reconnectable(Charger c) {
        for (Device d : MainApplication.getDaoSession().getDeviceDao().loadAll()) {
            if (d.getMac().equals(c.address)) {
                return d.getIsReConnect();
            }
        }
        return null;
    }

    /** The "tip_error" warning, if one shows. */
    private AlertDialog warning() {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly. Only a showing dialog
        // whose message is tip_error counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)
                    && main.getString(R.string.tip_error).equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void plusAsksPermissionThenListsChargersStrongestFirstRefreshScansAgain() throws Exception {
        // Overrides the advertisement with its own bytes; the list must not show this device.
        Charger headset = new Charger(phone, "Headset", "C0:FF:EE:00:00:03", "") {
            @Override
            public byte[] advertising() {
                return new byte[]{2, 1, 6, 8, 9, 'H', 'e', 'a', 'd', 's', 'e', 't'};
            }
        };
        shadowOf(phone.app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN); // location stays granted
        main = home().get();
        assertFalse("no scan without the scan permission", BleManager.getInstance().isScaning());
        tap(main.findViewById(R.id.iv_increase));
        assertEquals(Manifest.permission.BLUETOOTH_SCAN,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConnectDialog);

        shadowOf(phone.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        tap(main.findViewById(R.id.iv_increase));
        dialog = (ConnectDialog) ShadowDialog.getLatestDialog();
        rows = dialog.findViewById(R.id.lstv_device_c);
        assertTrue(headset.advertise());
        charger.advertise();
        busy.advertise();
        idle(100);
        assertEquals(List.of("SmartCharger C0:FF:EE:00:00:02 Not connected",
                "SmartCharger C0:FF:EE:00:00:01 Not connected"), shown());

        tap(dialog.findViewById(R.id.iv_refresh));
        // Right after refresh, no device is listed until a charger advertises again.
        assertEquals(0, rows.getCount());
        charger.advertise();
        idle(100);
        assertEquals(List.of("SmartCharger C0:FF:EE:00:00:01 Not connected"), shown());
    }

    @Test
    public void tapConnectsChargerOnTopSavedReconnectableAndAsksUsbState() throws Exception {
        open(true);
        tapRow(charger);
        assertEquals(main.getString(R.string.connectting),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        until("connected", 4000, () -> linked(charger));
        idle(1200);
        assertEquals(0, charger.commands.get(0).length); // the USB-state request (an emptied frame)
        assertEquals(List.of("SmartCharger C0:FF:EE:00:00:01 Connected",
                "SmartCharger C0:FF:EE:00:00:02 Not connected"), shown());
        assertEquals(Boolean.TRUE, reconnectable(charger));
        assertNull(busy.link);
    }

    @Test
    public void connectRefusedWhenNotChargingChargerBusyOrOneConnected() throws Exception {
        open(false);
        tapRow(charger);
        assertEquals(main.getString(R.string.phone_tip), toast());
        phone.plug();
        tapRow(busy);
        assertEquals(main.getString(R.string.state_tip), toast());
        connect(charger);
        // Moving the busy charger out of state 1 and advertising again means the refusal seen next
        // comes from the one-already-connected rule, not from the busy state.
        busy.state = 2;
        busy.advertise();
        tapRow(busy);
        assertEquals(main.getString(R.string.win_tip), toast());
        idle(1500);
        assertNull(busy.link);
        assertNull(reconnectable(busy));
        assertTrue(linked(charger));
    }

    @Test
    public void usbReportPostsEventShowsGalleryRowNoWarningWhenPlugTimesAgree() throws Exception {
        EventBus.getDefault().register(this);
        try {
            main = home().get();
            tap(main.findViewById(R.id.iv_menu));
            MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, menu.findViewById(R.id.rl_gallery).getVisibility());
            tap(menu.findViewById(R.id.rl_root));
            phone.plug();
            tap(main.findViewById(R.id.iv_increase));
            dialog = (ConnectDialog) ShadowDialog.getLatestDialog();
            rows = dialog.findViewById(R.id.lstv_device_c);
            charger.advertise();
            connect(charger);
            assertEquals(1, events.size());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_gallery).getVisibility());
            assertNull(warning());
        } finally {
            // Unregistering in finally keeps this instance from receiving events after the test
            // ends, even when an assert fails.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void levelGoesToChargerEvery5sOnceWarningAnswered() throws Exception {
        open(true);
        phone.plugTime -= 60_000; // the charger saw the cable go in a minute before the phone did
        connect(charger);
        AlertDialog warning = warning();
        idle(5100);
        assertEquals("no level while the warning is open", -1, charger.level);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("level sent", 5500, () -> charger.level == 80);
        phone.setLevel(55);
        until("new level sent", 5500, () -> charger.level == 55);
    }

    @Test
    public void plugTimeOff10sWarnsYesSendsLanguageNoDisconnectsNotReconnectable() throws Exception {
        open(true);
        phone.plugTime -= 60_000; // the charger saw the cable go in a minute before the phone did
        connect(charger);
        AlertDialog warning = warning();
        assertNotNull(warning);
        int frames = charger.emptyFrames;
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        assertFalse(warning.isShowing());
        assertEquals(frames + 1, charger.emptyFrames); // the language frame (its bytes are emptied)
        assertTrue(linked(charger));

        tapRow(charger); // disconnect, then connect again: the same report, the same warning
        until("disconnected", 3000, () -> !linked(charger));
        connect(charger);
        warning = warning();
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until("disconnected", 3000, () -> !linked(charger));
        assertEquals(Boolean.FALSE, reconnectable(charger));
    }

    @Test
    public void tapConnectedDisconnectsSavedNotReconnectableNotReconnectedWhenSeen() throws Exception {
        open(true);
        connect(charger);
        tapRow(charger);
        assertEquals(main.getString(R.string.dismiss),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        until("disconnected", 3000, () -> !linked(charger));
        assertEquals(Boolean.FALSE, reconnectable(charger));
        idle(600);
        assertEquals(List.of("SmartCharger C0:FF:EE:00:00:02 Not connected",
                "SmartCharger C0:FF:EE:00:00:01 Not connected"), shown());
        charger.advertise();
        idle(2000);
        assertFalse(linked(charger));
    }

    @Test
    public void bluetoothOffDisconnectsReconnectableSeenWhileChargingReconnectsUnplugDisconnects() throws Exception {
        open(true);
        connect(charger);
        phone.setBluetooth(false);
        until("disconnected by Bluetooth off", 3000, () -> !linked(charger));
        phone.setBluetooth(true);
        idle(300);
        assertTrue(charger.advertise());
        until("reconnected by itself", 4000, () -> linked(charger));
        assertNull(busy.link);
        phone.unplug();
        until("disconnected by unplug", 3000, () -> !linked(charger));
    }
}

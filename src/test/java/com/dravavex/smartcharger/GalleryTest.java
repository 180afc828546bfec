/*
 * Exercises the gallery screen against the stub charger. Most tests reach it the way a user does:
 * home, connect through AppTest.connect, wait for the firmware version to be read, then menu and
 * gallery. They then tap, drag and long-press real views and compare what the charger recorded
 * (picture bytes, text bytes, display frame, screensaver, raw commands) and the database rows with
 * the expected assets and layouts. The firmware string set on the charger selects between the
 * upload path and the command-only path tested in oldFirmwareSendsCommandsAndDiyPicture. The last
 * three tests call the sending classes directly or check the bundled data files.
 */
package com.dravavex.smartcharger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dravavex.smartcharger.activity.GalleryActivity;
import com.dravavex.smartcharger.activity.MainActivity;
import com.dravavex.smartcharger.bean.Gif;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.ble.queue.RequestTask;
import com.dravavex.smartcharger.ble.queue.WriteQueue;
import com.dravavex.smartcharger.dao.bean.CropImage;
import com.dravavex.smartcharger.data.Agreement;
import com.dravavex.smartcharger.data.DiyAgreement;
import com.dravavex.smartcharger.data.ImgAgreement;
import com.dravavex.smartcharger.data.Text1664;
import com.dravavex.smartcharger.data.TextAgreement;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.view.UCropView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import stubs.Charger;
import stubs.StartRun;

/** The gallery: preset and own pictures, text, animations, mode, speed and screensaver sent to the charger. */
public class GalleryTest extends AppTest {
    private ActivityController<? extends Activity> galleryCtl;

    /** Home, the charger (at this firmware) connected through the connect dialog, then menu → gallery. */
    private GalleryActivity gallery(String version) throws Exception {
        // The version must be set before connecting, because it is read during the connection. The
        // loop then waits up to 30 × 100 ms for the read to land, and the menu's gallery row
        // starts the activity whose intent is taken from the main screen.
        charger.version = version;
        MainActivity main = home().get();
        connect(main);
        for (int t = 0; t < 30 && !versionRead(); t++) {
            idle(100);
        }
        assertTrue("connected, version read", versionRead());
        tap(main.findViewById(R.id.iv_menu));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_gallery));
        return open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Started through StartRun like the home screen, with 300 ms so its first layout and posted
     * work finish.
     */
    private GalleryActivity open(Intent intent) throws Exception {
        galleryCtl = StartRun.start(intent);
        idle(300);
        return (GalleryActivity) galleryCtl.get();
    }

    /**
     * True only when a last device exists and its OTA version is non-empty, which is how the test
     * knows the connection has finished its version read.
     */
    private static boolean versionRead() {
        BleDevice device = BleManager.getInstance().getLastBleDevice();
        return device != null && !android.text.TextUtils.isEmpty(device.getOtaVersion());
    }

    @After
    public void closeGallery() {
        // Skips a gallery that is already destroyed, for example after a test recreated or
        // finished it.
        if (galleryCtl != null && !galleryCtl.get().isDestroyed()) {
            galleryCtl.pause().stop().destroy();
        }
    }

    /**
     * Parses a bundled asset with Gson into the given type; the reader is closed even when parsing
     * fails.
     */
    private static <T> T asset(String name, Class<T> type) throws Exception {
        try (InputStreamReader in = new InputStreamReader(MainApplication.getContext().getAssets().open(name))) {
            return new Gson().fromJson(in, type);
        }
    }

    /** A tap after the app's 500 ms click filter, and what the charger is sent for it. */
    private static void tap(View view) throws InterruptedException {
        // 550 ms clears the 500 ms click filter; the idle afterwards lets the frames the click
        // queues reach the charger.
        idle(550);
        view.performClick();
        idle(100);
    }

    /**
     * There is no idle after the click, so each caller waits as long as its upload needs.
     */
    private static void tapItem(AbsListView list, int position) throws InterruptedException {
        idle(550);
        shadowOf(list).performItemClick(position);
    }

    /**
     * Event time is now and down time is what the caller passes, so a gesture's DOWN, MOVE and UP
     * share one down time.
     */
    private static void touch(View view, int action, float x, float y, long down) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Drags the bar's thumb to progress and lets go. */
    private static void drag(SeekBar bar, int progress) throws InterruptedException {
        // The thumb position is interpolated inside the padding. For example, width 300, padding
        // 20 on each side, max 100 and progress 80 give x = 20 + 260 × 0.8 = 228. The assert makes
        // sure the touch landed on exactly that value.
        idle(550);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, t);
        touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, t);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, t);
        assertEquals(progress, bar.getProgress());
    }

    /**
     * Compares only the first head.length bytes of the charger's display frame; each int is cast
     * to a byte, so values such as 0x60 fit.
     */
    private void assertDisplay(int... head) {
        byte[] expected = new byte[head.length];
        for (int i = 0; i < head.length; i++) {
            expected[i] = (byte) head[i];
        }
        assertArrayEquals(expected, Arrays.copyOf(charger.display, head.length));
    }

    /** The last frame the charger got that starts with b. */
    private byte[] last(int b) {
        // Searches newest first and skips empty frames; it returns null if no frame starts with b,
        // and callers compare the result by identity to see whether a new one came.
        for (int i = charger.commands.size() - 1; i >= 0; i--) {
            byte[] f = charger.commands.get(i);
            if (f.length > 0 && f[0] == (byte) b) {
                return f;
            }
        }
        return null;
    }

    /** The animation's bytes: its frames without their 3-byte heads. */
    private static byte[] payload(Gif gif) {
        // Each frame loses its first three bytes; for example, a 10-byte frame adds 7 bytes to the
        // result.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (byte[] frame : gif.getData()) {
            raw.write(frame, 3, frame.length - 3);
        }
        return raw.toByteArray();
    }

    /** A 200x100 photo: left half grey 100, right half grey 200. */
    private static File photo(Activity a) throws Exception {
        // eraseColor fills the whole picture with grey 200; the canvas clipped to the left 100 ×
        // 100 then paints only that half grey 100. The PNG is written to the activity's cache
        // directory.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 200, 200));
        Canvas left = new Canvas(b);
        left.clipRect(0, 0, 100, 100);
        left.drawColor(Color.rgb(100, 100, 100));
        File file = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** "+" → album → the file picked; returns the crop screen's intent, or null if none was started. */
    private Intent pick(GalleryActivity g, File file) throws Exception {
        // The empty loop drains intents left from earlier steps, so the next started activity for
        // result is the one this pick produces. The returned value is null when the gallery
        // refuses the file and starts no crop screen.
        while (shadowOf(g).getNextStartedActivity() != null || shadowOf(g).getNextStartedActivityForResult() != null) {
            // what was started before
        }
        tap(g.findViewById(R.id.button_file));
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(g).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(g).getNextStartedActivityForResult();
        return crop == null ? null : crop.intent;
    }

    /** The crop screen over the gallery: threshold dragged, maybe rotated, then the button; back in the gallery. */
    private void crop(Intent intent, int threshold, boolean rotate, int button) throws Exception {
        // Mimics the lifecycle of a screen on top: the gallery pauses, the crop screen starts and
        // the gallery stops. The loop waits up to 4 s for the image to load, the threshold bar is
        // dragged, and rotation gets 600 ms to finish. After the button the crop screen must be
        // finishing, and control returns with the gallery restarted before the crop screen is
        // destroyed.
        galleryCtl.pause();
        ActivityController<? extends Activity> cropCtl = StartRun.start(intent);
        galleryCtl.stop();
        Activity crop = cropCtl.get();
        View picture = crop.findViewById(R.id.ucrop);
        for (int i = 0; i < 40 && ((UCropView) picture).getCropImageView().getDrawable() == null; i++) {
            idle(100);
        }
        idle(200);
        drag(crop.findViewById(R.id.sb_speed_255), threshold);
        if (rotate) {
            crop.findViewById(R.id.rl_image_crop).performClick();
            idle(600);
        }
        crop.findViewById(button).performClick();
        assertTrue(crop.isFinishing());
        cropCtl.pause();
        galleryCtl.restart().resume();
        cropCtl.stop().destroy();
        idle(500);
    }

    /**
     * Returns the last row loadAll gives, or null when the table is empty; the tests treat it as
     * the crop just saved.
     */
    private static CropImage newestCrop() {
        List<CropImage> rows = MainApplication.getDaoSession().getCropImageDao().loadAll();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /**
     * A row of 88 dots takes 11 bytes. Row y is the bytes from 11y to 11y+10, so y = 47 covers
     * bytes 517 to 527, the end of a 528-byte picture.
     */
    private static int row(byte[] bits, int y) {
        return Arrays.hashCode(Arrays.copyOfRange(bits, y * 11, y * 11 + 11));
    }

    @Test
    public void presetPicturesUploadThenDisplay() throws Exception {
        GalleryActivity g = gallery("TR2204R007-238");
        for (int n : new int[]{0, 3}) {
            charger.picture = null;
            tapItem(g.findViewById(R.id.lv_image), n);
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            idle(400);
            assertEquals(528, charger.picture.length);
            assertArrayEquals(asset("png/picture_0" + (n + 1) + ".json", byte[].class), charger.picture);
            assertDisplay(0x60, 1, 5);
            assertEquals(g.getString(R.string.setUp) + "：100.0%", shadowOf(progress).getMessage().toString());
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void ownPicturesThresholdRotateSaveSendDelete() throws Exception {
        GalleryActivity g = gallery("TR2204R007-238");
        File photo = photo(g);
        crop(pick(g, photo), 220, false, R.id.iv_crop_ok);
        CropImage dark = newestCrop();
        byte[] black = new byte[528];
        Arrays.fill(black, (byte) 0xFF);
        assertArrayEquals("both greys under the threshold", black, dark.getImageData());
        assertArrayEquals(black, charger.picture);

        crop(pick(g, photo), 150, true, R.id.iv_crop_ok);
        CropImage turned = newestCrop();
        byte[] bits = turned.getImageData();
        assertEquals(528, bits.length);
        assertTrue(new File(turned.getImageUrl()).isFile());
        int top = row(bits, 0);
        assertTrue("the halves turned to top and bottom", top == row(bits, 1) && top != row(bits, 47));
        assertTrue(bits[0] == bits[10] && bits[0] != bits[47 * 11]);
        assertArrayEquals(bits, charger.picture);
        assertDisplay(0x60, 1, 5);

        GridView own = g.findViewById(R.id.rv_image);
        // Two saved crops, newest first. A long press (DOWN, 700 ms, UP) and "yes" delete only the
        // rotated crop's row and file and leave the other.
        assertEquals(2, own.getAdapter().getCount());
        assertEquals("newest first", turned.getId(), ((CropImage) own.getAdapter().getItem(0)).getId());
        assertEquals(View.VISIBLE, g.findViewById(R.id.tv_diy).getVisibility());
        View cell = own.getChildAt(0);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(own, MotionEvent.ACTION_DOWN, x, y, t);
        idle(700);
        touch(own, MotionEvent.ACTION_UP, x, y, t);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(MainApplication.getDaoSession().getCropImageDao().load(turned.getId()));
        assertFalse(new File(turned.getImageUrl()).exists());
        assertTrue(new File(dark.getImageUrl()).exists());
        assertEquals(1, own.getAdapter().getCount());
    }

    @Test
    public void textLimitedRenderedUploadedKeptResentDeletedSpun() throws Exception {
        GalleryActivity g = gallery("TR2204R007-238");
        tap(g.findViewById(R.id.rb_text));
        EditText field = g.findViewById(R.id.et_text);
        String[] texts = {"Hi5", "\u4e2d\u6587!"};
        int[] sizes = {3 * 8 * 2, 3 * 16 * 2};
        Thread[] raisedOn = new Thread[1];
        // The handler records the thread that raised the soft keyboard, so the later assert can
        // require the main thread.
        shadowOf(g.getSystemService(android.view.inputmethod.InputMethodManager.class))
                .setSoftInputVisibilityHandler(visible -> raisedOn[0] = Thread.currentThread());
        for (int i = 0; i < 2; i++) {
            String text = texts[i];
            tap(field);
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.text_content)).setText(text);
            input.findViewById(R.id.send).performClick();
            idle(400);
            assertArrayEquals(TextAgreement.byteChange(Text1664.getStringBytes(text)), charger.text);
            assertEquals(sizes[i], charger.text.length);
            assertNotNull(MainApplication.getDaoSession().getTextHistoryDao().load(text));
            assertArrayEquals(new byte[]{(byte) 0xA0, 1, 1, 5}, Arrays.copyOf(last(0xA0), 4));
        }

        tap(field);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText box = input.findViewById(R.id.text_content);
        idle(300);
        // The input field must stretch beyond half the screen width.
        assertTrue("field laid out across the screen", box.getWidth() > g.getWindow().getDecorView().getWidth() / 2);
        assertSame("keyboard raised on the main thread", android.os.Looper.getMainLooper().getThread(), raisedOn[0]);
        box.setText("");
        ShadowToast.reset();
        StringBuilder wide = new StringBuilder();
        for (int i = 0; i < 31; i++) {
            wide.append('\u4e2d');
        }
        box.setText(wide);
        // 31 characters are cut to 30; the counter reads 60/60, so each of these counts 2 toward a
        // limit of 60, and a limit toast shows.
        assertEquals(30, box.getText().length());
        assertEquals("60/60", ((TextView) input.findViewById(R.id.text)).getText().toString());
        assertEquals(g.getString(R.string.limit), ShadowToast.getTextOfLatestToast());
        box.setText("");
        byte[] announce = last(0x85);
        input.findViewById(R.id.send).performClick();
        idle(300);
        assertEquals(g.getString(R.string.no_empty_text), ShadowToast.getTextOfLatestToast());
        // An empty send shows a toast and produces no new 0x85 frame; assertSame compares the
        // frame arrays by identity.
        assertSame("empty text refused", announce, last(0x85));

        RecyclerView history = g.findViewById(R.id.re_text);
        // Tapping a history entry fills the field and sends its bytes again without adding a
        // duplicate row. A long press and "yes" delete the other entry.
        assertEquals(2, history.getAdapter().getItemCount());
        charger.text = null;
        row(history, texts[0]).performClick();
        idle(400);
        assertEquals(texts[0], field.getText().toString());
        assertArrayEquals(TextAgreement.byteChange(Text1664.getStringBytes(texts[0])), charger.text);
        assertEquals(2, MainApplication.getDaoSession().getTextHistoryDao().count());

        row(history, texts[1]).performLongClick();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(MainApplication.getDaoSession().getTextHistoryDao().load(texts[1]));
        assertEquals(1, history.getAdapter().getItemCount());

        announce = last(0x85);
        tap(g.findViewById(R.id.button_text));
        // The send button with unchanged text sends only the command, whose second byte is now 2,
        // and no new announcement.
        assertArrayEquals(new byte[]{(byte) 0xA0, 2, 1, 5}, Arrays.copyOf(last(0xA0), 4));
        assertSame("same text: only the command", announce, last(0x85));
    }

    /**
     * Looks only at children laid out on screen and fails when no visible row shows the text.
     */
    private static View row(RecyclerView history, String text) {
        for (int i = 0; i < history.getChildCount(); i++) {
            View v = history.getChildAt(i);
            if (((TextView) v.findViewById(R.id.tv_item_text)).getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void animationsUploadAndSpeedResends() throws Exception {
        GalleryActivity g = gallery("TR2204R007-238");
        tap(g.findViewById(R.id.rb_anim));
        GridView anims = g.findViewById(R.id.lv_anim);
        assertEquals(7, anims.getAdapter().getCount());
        tapItem(anims, 1);
        idle(600);
        byte[] raw = payload(asset("gif/animation_4888_02.json", Gif.class));
        assertArrayEquals(raw, charger.picture);
        assertDisplay(0x60, 1, 5);
        charger.picture = null;
        drag(g.findViewById(R.id.sb_speed_anim), 80);
        idle(600);
        assertArrayEquals(raw, charger.picture);
        assertDisplay(0x60, 1, 8);
    }

    @Test
    public void modeSpeedAndScreensaverTime() throws Exception {
        GalleryActivity g = gallery("TR2204R007-238");
        tapItem(g.findViewById(R.id.lv_image), 2);
        idle(400);
        tap(g.findViewById(R.id.rb_right_move));
        assertDisplay(0x60, 3, 5);
        charger.picture = null;
        drag(g.findViewById(R.id.sb_speed_image), 70);
        idle(400);
        assertArrayEquals(asset("png/picture_03.json", byte[].class), charger.picture);
        assertDisplay(0x60, 3, 7);

        tap(g.findViewById(R.id.button_time));
        // The wheel moves from position 10 (15 s) to 11. Position plus 5 gives the 16 s the
        // charger gets, while the preference stores the position 11.
        assertEquals(16, spinWheel() + 5);
        assertEquals(16, charger.screensaver);
        assertEquals(11, g.getSharedPreferences("sign", 0).getInt("greeting", -1));
        assertEquals(g.getString(R.string.set_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** Shows the wheel from 5 s to 30 s at the saved 15 s, taps the row below it, lets it settle; returns its position. */
    private int spinWheel() throws Exception {
        // Values run 5s to 30s at indices 0 to 25, so position = seconds − 5, and the saved 15 s
        // starts at 10. The tap lands at 5/6 of the height, below the centre row. Thirty draws at
        // 20 ms let the scroll animation advance before the final position is read.
        idle(200);
        WheelPicker wheel = ShadowDialog.getLatestDialog().findViewById(R.id.greeting);
        NumberPicker picker = (NumberPicker) wheel.getChildAt(0);
        assertEquals("5s", picker.getDisplayedValues()[0]);
        assertEquals("30s", picker.getDisplayedValues()[25]);
        assertEquals(10, wheel.getCurrentItemPosition());
        long t = SystemClock.uptimeMillis();
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() * 5 / 6f, t);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 2f, picker.getHeight() * 5 / 6f, t);
        // the screen's frames: the wheel scrolls as it is drawn
        View root = wheel.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            idle(20);
            root.draw(new Canvas(screen));
        }
        idle(500);
        return wheel.getCurrentItemPosition();
    }

    @Test
    public void oldFirmwareSendsCommandsAndDiyPicture() throws Exception {
        // This firmware hides the screensaver button and gets only command frames for presets and
        // animations; the picture field stays null. Its own crops are still uploaded. At threshold
        // 150, the grey-100 half comes out 0xFF and the grey-200 half comes out 0.
        GalleryActivity g = gallery("TR2204R007-226");
        assertEquals(View.GONE, g.findViewById(R.id.button_time).getVisibility());
        tapItem(g.findViewById(R.id.lv_image), 1);
        idle(300);
        assertNull(charger.picture);
        assertDisplay(3, 1, 2, 1, 5);
        tap(g.findViewById(R.id.rb_left_move));
        assertDisplay(3, 1, 2, 2, 5);

        crop(pick(g, photo(g)), 150, false, R.id.iv_crop_ok);
        byte[] bits = newestCrop().getImageData();
        assertTrue(bits[0] == (byte) 0xFF && bits[10] == 0);
        assertArrayEquals(bits, charger.picture);
        assertDisplay(0x60, 2, 5);

        tap(g.findViewById(R.id.rb_anim));
        GridView anims = g.findViewById(R.id.lv_anim);
        // Only 3 animations are offered. Moving speed before choosing one shows the
        // empty-selection toast. After item 2 is chosen, speed 60 changes the last frame byte to
        // 6.
        assertEquals(3, anims.getAdapter().getCount());
        ShadowToast.reset();
        drag(g.findViewById(R.id.sb_speed_anim), 30);
        assertEquals("no animation chosen", g.getString(R.string.no_empty_text), ShadowToast.getTextOfLatestToast());
        charger.picture = null;
        tapItem(anims, 2);
        idle(300);
        assertDisplay(3, 2, 3, 2, 3);
        drag(g.findViewById(R.id.sb_speed_anim), 60);
        idle(100);
        assertDisplay(3, 2, 3, 2, 6);
        assertNull(charger.picture);
    }

    /** Without a charger (the gallery opened as the menu opens it): nothing is saved or sent. */
    @Test
    public void refusalsWithoutCharger() throws Exception {
        // No charger is connected. A text file gives no crop and a toast whose text has two
        // spaces. A cancelled crop saves nothing. The wheel still moves to 11, but nothing is
        // stored, no toast shows, and the charger receives no command.
        MainActivity main = home().get();
        GalleryActivity g = open(new Intent(main, GalleryActivity.class));
        File notPicture = new File(g.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notPicture)) {
            out.write("no picture".getBytes());
        }
        assertNull("no crop for a file that is no picture", pick(g, notPicture));
        assertEquals("Picture  Error", ShadowToast.getTextOfLatestToast());

        crop(pick(g, photo(g)), 150, false, R.id.iv_crop_no);
        assertNull("cancelled crop saves nothing", newestCrop());
        assertEquals(0, ((GridView) g.findViewById(R.id.rv_image)).getAdapter().getCount());

        ShadowToast.reset();
        tap(g.findViewById(R.id.button_time));
        assertEquals(11, spinWheel());
        assertEquals(-1, g.getSharedPreferences("sign", 0).getInt("greeting", -1));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, charger.commands.size());
    }

    /** "+" → photo; the system recreates the gallery while the camera is in front; the photo still goes to the crop screen. */
    @Test
    public void cameraPhotoCroppedAfterGalleryRecreated() throws Exception {
        // The camera writes to the EXTRA_OUTPUT file, so its result carries no data. The result
        // goes to the recreated instance, which must still know the file and pass its URI to the
        // crop screen.
        GalleryActivity g = open(new Intent(home().get(), GalleryActivity.class));
        while (shadowOf(g).getNextStartedActivity() != null || shadowOf(g).getNextStartedActivityForResult() != null) {
            // what was started before
        }
        tap(g.findViewById(R.id.button_file));
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        Intent camera = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        Files.copy(photo(g).toPath(), shot.toPath());
        g = (GalleryActivity) galleryCtl.recreate().get();
        idle(300);
        shadowOf(g).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(g).getNextStartedActivityForResult();
        assertNotNull("the photo goes to the crop screen", crop);
        assertEquals(Uri.fromFile(shot), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    /** The agreements and the write queue on the charger: its error reply, a picture not in whole frames, empty text, a write that throws. */
    @Test
    public void agreementsAndQueueOnFailures() throws Exception {
        // The DIY send is answered with the charger's error reply and its listener must report
        // only the error. Empty text must not be announced. A 200-byte picture throws and sends
        // nothing, while 132 bytes go through. A queued write with no characteristic must not stop
        // the next write.
        connect(home().get());
        BleDevice device = BleManager.getInstance().getConnectedDevices().get(0);
        List<String> said = new ArrayList<>();
        DiyAgreement.getInstance().sendDiy(device, new byte[34], new DiyAgreement.DiyAgreementListener() {
            public void onError(BleDevice d) { said.add("error"); }
            public void onFinishSend(BleDevice d) { said.add("finished"); }
            public void onSchedule(float percent) { }
        });
        // reply is not public on the stub link, so reflection with setAccessible reaches it.
        Method reply = Charger.Link.class.getDeclaredMethod("reply", String.class);
        reply.setAccessible(true);
        reply.invoke(charger.link, "DERROR"); // the charger answers the announce with an error
        idle(400);
        assertEquals(Arrays.asList("error"), said);

        byte[] announce = last(0x85);
        TextAgreement.getInstance().sendTextTo1664(device, "", null, new TextAgreement.TextAgreementListener() {
            public void onSchedule(float schedule) { }
            public void onFinishSend(BleDevice d, int id) { said.add("text"); }
        });
        idle(400);
        assertSame("empty text not announced", announce, last(0x85));

        ImgAgreement.DiyAgreementListener shown = new ImgAgreement.DiyAgreementListener() {
            public void onFinishSend(BleDevice d) { said.add("picture"); }
            public void onSchedule(int progress, float total) { }
        };
        int sent = charger.commands.size();
        assertThrows(ArithmeticException.class, () -> ImgAgreement.INSTANCE.sendImg(device, new byte[200], shown));
        idle(400);
        assertEquals("nothing announced", sent, charger.commands.size());
        byte[] frame = new byte[132];
        Arrays.fill(frame, (byte) 7);
        ImgAgreement.INSTANCE.sendImg(device, frame, shown);
        idle(400);
        assertArrayEquals(frame, charger.picture);

        // The same delay is used for both tasks. The first has a null characteristic and the
        // second is a real encrypted display frame padded to 16 bytes, which must still arrive.
        // The final list shows that no text or finish callback came.
        WriteQueue.getInstance().put(50, RequestTask.newWriteTask(device.getBleAddress(), new byte[16], null));
        WriteQueue.getInstance().put(50, RequestTask.newWriteTask(device.getBleAddress(),
                Agreement.getEncryptData(Arrays.copyOf(new byte[]{0x60, 2, 7}, 16)), BleManager.UUID_WRITE_CHA));
        idle(400);
        assertDisplay(0x60, 2, 7);
        assertEquals(Arrays.asList("error", "picture"), said);
    }

    /** The text's dot layout: half-width letters and digits 8 columns, others 16, 2 bytes a column, top row in the high bit; then bit-reversed. */
    @Test
    public void textDotsLayout() throws Exception {
        // "A1" is 2 × 8 × 2 = 32 bytes and the wide character is 16 × 2 = 32. Even bytes hold the
        // top half of a column and odd bytes the bottom: "_" sets only bottom bytes and "'" only
        // top bytes. byteChange reverses each byte's bits, for example 0x12 (00010010) becomes
        // 0x48 (01001000).
        assertEquals(32, Text1664.getStringBytes("A1").length);
        assertEquals(32, Text1664.getStringBytes("\u4e2d").length);
        byte[] low = Text1664.getStringBytes("_"), high = Text1664.getStringBytes("'");
        int lowTop = 0, lowBottom = 0, highTop = 0, highBottom = 0;
        for (int i = 0; i < 32; i += 2) {
            lowTop |= low[i];
            lowBottom |= low[i + 1];
            highTop |= high[i];
            highBottom |= high[i + 1];
        }
        assertTrue(lowTop == 0 && lowBottom != 0 && highTop != 0 && highBottom == 0);
        assertArrayEquals(new byte[]{(byte) 0x80, 1, (byte) 0xF0, 0x48}, TextAgreement.byteChange(new byte[]{1, (byte) 0x80, 0x0F, 0x12}));
    }

    /** The data files: pictures of 88x48 dots, animations whose frames carry exactly the announced bytes and CRC. */
    @Test
    public void presetDataMatchWhatIsAnnounced() throws Exception {
        // Six 528-byte pictures. In each of the seven animations, frame i starts 132, 2, i+1, the
        // frame count is a multiple of 4, and the stripped payload matches both the declared size
        // and the declared CRC32.
        for (int n = 1; n <= 6; n++) {
            assertEquals(528, asset("png/picture_0" + n + ".json", byte[].class).length);
        }
        for (int n = 1; n <= 7; n++) {
            Gif gif = asset("gif/animation_4888_0" + n + ".json", Gif.class);
            for (int i = 0; i < gif.getData().size(); i++) {
                assertArrayEquals(new byte[]{(byte) 132, 2, (byte) (i + 1)}, Arrays.copyOf(gif.getData().get(i), 3));
            }
            assertEquals(0, gif.getData().size() % 4);
            assertEquals(gif.getSize(), payload(gif).length);
            CRC32 crc = new CRC32();
            crc.update(payload(gif));
            assertEquals(gif.getCrc32(), crc.getValue());
        }
    }
}

/*
 * Robolectric tests that drive the home screen's menu and the screens its rows start. Each test
 * builds the home activity, often connects it to the simulated charger, opens the menu by tapping
 * the menu icon, taps a row and takes the Intent that row started. open() then starts that Intent
 * through StartRun and records its controller in the opened list, so closeScreens can tear it down
 * after the test. Waits through idle() let posted work and the app's tap spacing pass before each
 * check.
 */
package com.dravavex.smartcharger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavex.smartcharger.activity.DeviceActivity;
import com.dravavex.smartcharger.activity.GalleryActivity;
import com.dravavex.smartcharger.activity.MainActivity;
import com.dravavex.smartcharger.activity.SettingActivity;
import com.dravavex.smartcharger.activity.ShareActivity;
import com.dravavex.smartcharger.activity.ShareActivity1xml;
import com.heaton.baselib.utils.SPUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.StartRun;

/** The menu and the screens it opens: language, share, device. */
public class ScreensTest extends AppTest {
    /**
     * Controllers started by open(), kept so closeScreens can destroy whatever a test left alive.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : opened) {
            // Skips controllers a test already destroyed itself, as the language test does for the
            // settings and home screens, so each is destroyed once.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Job 3: version and policy link; outside closes; each row closes the menu and opens its screen. */
    @Test
    public void menuShowsVersionAndOpensEachScreen() throws Exception {
        MainActivity a = home().get();
        Dialog menu = menu(a);
        TextView version = menu.findViewById(R.id.version);
        assertEquals("V1.0 | Privacy Policy", version.getText().toString());
        URLSpan[] link = ((Spanned) version.getText()).getSpans(0, version.length(), URLSpan.class);
        assertEquals("http://www.charger-vendor.example/policy.html", link[0].getURL());
        // Before connect() the gallery row is hidden; the loop below checks it is visible once a
        // charger is connected.
        assertEquals("no charger, no gallery", View.GONE, menu.findViewById(R.id.rl_gallery).getVisibility());
        // Tapping the dialog's root area outside the rows dismisses the menu without starting
        // anything, which the null check below confirms.
        menu.findViewById(R.id.rl_root).performClick();
        assertFalse(menu.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        connect(a);
        // Map.of has no fixed iteration order, so each row is checked on its own with a fresh
        // menu, since every tap closes the menu.
        Map<Integer, Class<?>> rows = Map.of(R.id.rl_gallery, GalleryActivity.class, R.id.rl_language,
                SettingActivity.class, R.id.rl_share, ShareActivity.class, R.id.rl_device, DeviceActivity.class);
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            menu = menu(a);
            assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_gallery).getVisibility());
            menu.findViewById(row.getKey()).performClick();
            assertFalse(menu.isShowing());
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own tap started.
            assertEquals(row.getValue().getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Job 4: the choice is sent to the charger, saved, and the restarted app speaks it; the saved one only closes. */
    @Test
    public void languageSentSavedAndShownAfterRestart() throws Exception {
        ActivityController<MainActivity> home = home();
        connect(home.get());
        ActivityController<? extends Activity> setting = open(row(home.get(), R.id.rl_language));
        RecyclerView list = setting.get().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("中文", "繁體中文", "English", "日本語", "Deutsch", "Português", "Español",
                "Français", "한국어", "Pусский", "Italiano"), names(list));
        assertEquals(List.of("中文"), checked(list));

        // Snapshot of how many empty decrypted frames the charger has received on AC52; confirming
        // the language must add exactly one.
        int frames = charger.emptyFrames;
        // Picks the row that is already checked; here the choice is still sent, saved and followed
        // by a restart, while the second half shows that confirming a saved choice only closes the
        // screen.
        list.getChildAt(0).performClick();
        setting.get().findViewById(R.id.button_determine).performClick();
        idle(300);
        assertEquals("the language frame (its bytes hidden, sent empty)", frames + 1, charger.emptyFrames);
        assertEquals("zh", SPUtils.get(phone.app, "language", null));
        Intent restart = shadowOf(setting.get()).getNextStartedActivity();
        // The restart clears the task, so the app comes back as a new MainActivity whose texts use
        // the saved language.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // as a device clears the task: the new screen is created before the old ones are destroyed
        ActivityController<? extends Activity> main = open(restart);
        setting.pause().stop().destroy();
        home.pause().stop().destroy();
        MainActivity again = (MainActivity) main.get();
        assertEquals("提醒", ((TextView) again.findViewById(R.id.s_remind)).getText().toString());
        // advertise() returns true only while some scan callback is registered, so this shows the
        // recreated home screen scans again.
        assertTrue("the new screen still hears the charger", charger.advertise());

        ActivityController<? extends Activity> saved = open(row(again, R.id.rl_language));
        list = saved.get().findViewById(R.id.recyclerView);
        assertEquals(List.of("中文"), checked(list));
        saved.get().findViewById(R.id.button_determine).performClick();
        idle(300);
        assertTrue(saved.get().isFinishing());
        assertNull("no restart", shadowOf(saved.get()).getNextStartedActivity());
    }

    /** Job 5: the Compose screen saves the picture of the chosen language to MediaStore and greys its button; so does the XML one. */
    @Test
    public void shareSavesThePictureOfTheChosenLanguage() throws Exception {
        // Saved before home() so the share screen uses the Chinese picture and labels from the
        // start.
        SPUtils.put(phone.app, "language", "zh"); // chosen in an earlier run
        MainActivity a = home().get();
        List<ByteArrayOutputStream> written = new ArrayList<>();
        // Output opened on the image row with id 1 goes into a new in-memory stream each time,
        // kept in order, so written.get(0) holds the first save.
        shadowOf(phone.app.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> {
                    written.add(new ByteArrayOutputStream());
                    return written.get(written.size() - 1);
                });
        Activity share = open(row(a, R.id.rl_share)).get();
        // semantics() keys the Compose nodes by their first text, so buttons are found by their
        // Chinese labels.
        Map<String, SemanticsConfiguration> ui = semantics(share);
        assertTrue(ui.containsKey("分享"));
        assertFalse(ui.get("保存").contains(SemanticsProperties.INSTANCE.getDisabled()));
        // Compose nodes have no Android View to performClick, so the Save button's click action is
        // invoked through its semantics.
        ui.get("保存").get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        idle(300);

        // The same share resource read under two locales must differ, otherwise the byte check
        // below could not tell which language was saved.
        byte[] zh = picture(Locale.SIMPLIFIED_CHINESE);
        assertFalse(Arrays.equals(zh, picture(Locale.ENGLISH)));
        assertArrayEquals(zh, written.get(0).toByteArray());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(phone.app.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("shareQChanger.jpg", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertTrue("greyed", semantics(share).get("保存").contains(SemanticsProperties.INSTANCE.getDisabled()));

        // The XML variant is opened directly, not from the menu; it must write the same bytes to a
        // file under the app's external Pictures folder and make the second MediaStore insert.
        Activity xml = open(new Intent(phone.app, ShareActivity1xml.class)).get();
        xml.findViewById(R.id.btn_share).performClick();
        idle(300);
        File file = new File(xml.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shareQChanger.jpg");
        assertArrayEquals(zh, Files.readAllBytes(file.toPath()));
        assertEquals("shareQChanger.jpg", inserts.get(1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // Two toasts in all, one for each screen's save.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** Job 6: the connected charger's firmware number as x.yy; pull to refresh reads it again (plain label once it is gone). */
    @Test
    public void deviceShowsVersionAndRefreshes() throws Exception {
        MainActivity a = home().get();
        connect(a);
        Activity device = open(row(a, R.id.rl_device)).get();
        TextView version = device.findViewById(R.id.textView);
        // The firmware number is shown as x.yy, so 438 reads as 4.38.
        assertEquals("BT Version: 4.38", version.getText().toString());

        phone.unplug(); // the app lets the charger go a second later
        // Waits past the second the app keeps the charger after the cable is pulled.
        idle(2000);
        ((SmartRefreshLayout) device.findViewById(R.id.refreshLayout)).autoRefresh();
        idle(1500);
        // With no charger left to read, the refresh leaves only the label's prefix.
        assertEquals("BT Version: ", version.getText().toString());
    }

    /** The menu opened with a tap (the app lets one tap through each 500 ms). */
    private static Dialog menu(MainActivity a) throws InterruptedException {
        // Waits past the 500 ms spacing from any earlier tap, taps, then waits again so the dialog
        // exists before it is fetched.
        idle(550);
        a.findViewById(R.id.iv_menu).performClick();
        idle(550);
        return ShadowDialog.getLatestDialog();
    }

    /** A menu row tapped: the screen it starts. */
    private static Intent row(MainActivity a, int id) throws InterruptedException {
        menu(a).findViewById(id).performClick();
        // Null when the row starts nothing; callers pass the result straight to open().
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Starts the intent's activity through StartRun, records its controller for closeScreens, and
     * waits 550 ms so posted work and the tap spacing settle.
     */
    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = StartRun.start(intent);
        opened.add(c);
        idle(550);
        return c;
    }

    /**
     * Reads only the children currently laid out, so the checks rely on all eleven languages
     * fitting on screen at once.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_language)).getText().toString());
        }
        return names;
    }

    private static List<String> checked(RecyclerView list) {
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((RadioButton) list.getChildAt(i).findViewById(R.id.rb_language)).isChecked()) {
                // Builds the names list anew and indexes it by the same child position, so each
                // checked button maps to its own row's name.
                checked.add(names(list).get(i));
            }
        }
        return checked;
    }

    /** The Compose screen's merged semantics, by their text. */
    private static Map<String, SemanticsConfiguration> semantics(Activity activity) {
        Map<String, SemanticsConfiguration> byText = new HashMap<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Expects content's first child to be a ComposeView whose first child is the Compose root;
        // any other nesting makes this cast throw.
        ViewRootForTest root = (ViewRootForTest) ((ViewGroup) content.getChildAt(0)).getChildAt(0); // ComposeView's root
        // Both flags true asks for merged semantics without deactivated nodes; nodes without text
        // are dropped, and on a repeated text the later node replaces the earlier one.
        for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true)) {
            SemanticsConfiguration c = node.getConfig();
            if (c.contains(SemanticsProperties.INSTANCE.getText())) {
                byText.put(c.get(SemanticsProperties.INSTANCE.getText()).get(0).getText(), c);
            }
        }
        return byText;
    }

    /** The share picture's bytes as the app's resources hold them for a locale. */
    private byte[] picture(Locale locale) throws Exception {
        // Copies the app's configuration and changes only the locale, so every other resource
        // qualifier resolves as in the running app.
        Configuration config = new Configuration(phone.app.getResources().getConfiguration());
        config.setLocale(locale);
        try (InputStream in = phone.app.createConfigurationContext(config).getResources().openRawResource(R.mipmap.share)) {
            return in.readAllBytes();
        }
    }
}

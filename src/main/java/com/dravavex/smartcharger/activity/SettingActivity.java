/*
 * Lets the user pick the app language from a list and apply it. onInitView builds eleven display
 * names with a parallel array of language codes, reads the saved code from SPUtils under
 * "language", and preselects the matching row. On confirm, the selected code is passed to
 * BleProtocol.usbLanguage. If that code equals the saved language, the screen only closes;
 * otherwise the code is stored and MainActivity is started in a cleared task.
 */
package com.dravavex.smartcharger.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.heaton.baselib.app.language.LanguageUtil;
import com.heaton.baselib.utils.SPUtils;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.adatper.LanguageAdapter;
import com.dravavex.smartcharger.ble.BleProtocol;
import com.dravavex.smartcharger.util.ClickFilter;
import com.dravavex.smartcharger.util.PreferenceUtil;

import java.util.Locale;

public class SettingActivity extends AbsBaseActivity {
    private String mLanguage="en";
    private ImageButton buttonBackward;
    private ImageButton buttonDetermine;
    private RecyclerView recyclerView;
    private LanguageAdapter languageAdapter;
    /**
     * These two-entry arrays are replaced in onInitView. languageNames and languages must keep the
     * same length and order, because a row index from the adapter is used to index languages.
     */
    private String[] languageNames = new String[]{"中文","English"};
    private String[] languages = new String[]{"zh","en"};

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_setting;
    }

    @Override
    protected void bindView() {
        super.bindView();
        buttonBackward = findViewById(R.id.button_backward);
        buttonDetermine = findViewById(R.id.button_determine);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void onInitView() {
        languageNames = new String[]{"中文","繁體中文","English","日本語","Deutsch","Português","Español","Français","한국어","Pусский","Italiano"};
        languages = new String[]{"zh","zh_TW","en","ja","de","pt","es","fr","ko","ru","it"};
        PreferenceUtil.init(this);
        // The default is the language of Locale.SIMPLIFIED_CHINESE, "zh". The comparison below
        // ignores case, so a saved "ZH_TW" still matches row 1.
        mLanguage= SPUtils.get(this,"language", Locale.SIMPLIFIED_CHINESE.getLanguage()) ;
        for (int i = 0, length = languages.length; i < length; i++) {
            if (mLanguage.equalsIgnoreCase(languages[i])) {
                languageAdapter = new LanguageAdapter(languageNames, i);
                break;
            }
        }
        // A saved code that is not in languages leaves the adapter null, so the list falls back to
        // row 0 (中文).
        if (languageAdapter == null)
        languageAdapter = new LanguageAdapter(languageNames,0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(languageAdapter);
    }

    @Override
    protected void initLinsenter() {
        buttonBackward.setOnClickListener(v -> {
            finish();
        });
        buttonDetermine.setOnClickListener(v -> {
            // When ClickFilter.filter() returns true the click is dropped, so rapid taps do not
            // send the language again.
            if (ClickFilter.filter())return;
            setLanguage();
        });
    }

    private void setLanguage(){
        // The selected row is used directly as an index into languages.
        int select = languageAdapter.getSelect();
        BleProtocol.usbLanguage(languages[select]);
        mLanguage = languages[select];
        // BleProtocol.usbLanguage has already run at this point, so the code is sent even when the
        // language is unchanged and only the screen closes.
        if (mLanguage.equalsIgnoreCase(LanguageUtil.getSaveLanguage(getApplication()))) {
            finish();
        } else {
            SPUtils.put(getApplication(),"language", mLanguage);
            showProgressDialog(getString(R.string.language_tip));
            restartApp(this, MainActivity.class);
        }
    }

    public static void restartApp(Activity activity, Class<?> clazz) {
        Intent intent=new Intent(activity, clazz);
        // CLEAR_TASK together with NEW_TASK removes the activities already in the task, so
        // MainActivity becomes its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}

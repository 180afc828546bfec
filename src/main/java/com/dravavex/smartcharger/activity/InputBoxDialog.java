/*
 * Shows a single-line text input dialog that caps entry at a weighted length of 60, where ASCII
 * letters and digits count one and every other character counts two, and hands the final text to
 * the Event callback. bindData wires the views, a length watcher, and three ways of finishing:
 * tapping the root, the send button, or an editor action. It then loads the initial text so that
 * text passes through the same watcher. show focuses the field and, 300 ms later, raises the soft
 * keyboard and starts listening for keyboard state, so closing the keyboard also finishes the
 * dialog.
 */
package com.dravavex.smartcharger.activity;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heaton.baselib.base.BaseDialog;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.util.NameLengthFilter;
import com.dravavex.smartcharger.util.ToastUtil;
import com.dravavex.smartcharger.view.KeyboardLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 自定义输入弹窗
public class InputBoxDialog extends BaseDialog {

    /**
     * Upper bound on the weighted length; it is also the denominator shown in the counter text.
     */
    int MAX_EN = 60;
    /**
     * Matches one character that is not an ASCII letter or digit; getChineseCount counts these
     * matches to add the extra weight.
     */
    String regEx = "[^a-zA-Z0-9]";
    Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;\u2026~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&$|\\/\u2640\u2642#\u00a5\u00a3\u00a2\u20ac\"^`\uff0c\u3002\uff1f\uff01\uff1a\uff1b\u2026\u2026\uff5e\u201c\u201d\u3001\u201c\uff08\uff09\u201d\u3001\uff08\u2014\u2014\uff09\u2018\u2019\uff20\u2018\u00b7\u2019\uff06\uff0a\uff03\u300a\u300b\uffe5\u300a\u3008\u3009\u300b\u3008\uff04\u3009\uff3b\uff3d\uffe1\uff3b\uff3d\uff5b\uff5d\uff5b\uff5d\uffe0\u3010\u3011\u3010\u3011\uff05\u3016\u3017\u3016\u3017\uff0f\u3014\u3015\u3014\u3015\uff3c\u300e\u300f\u300e\u300f\uff3e\u300c\u300d\u300c\u300d\uff5c\ufe41\ufe42\uff40\uff0e]");
    private LinearLayout ll;
    private TextView mun;
    private String string;
    private EditText text;
    /**
     * Last keyboard state reported by the KeyboardLayout listener; true means the keyboard was
     * open.
     */
    private boolean isActive;
    private InputMethodManager imm;
    Event event;
    private String initialText;

    public InputBoxDialog(Context context, String initialText, Event event) {
        super(context);
        this.event = event;
        this.initialText = initialText;
    }

    @Override
    protected void bindData() {
        ll = findViewById(R.id.ll);//获取id
        text = findViewById(R.id.text_content);
        mun = findViewById(R.id.text);
        text.setFilters(new InputFilter[]{new NameLengthFilter()});

        // Tapping the root layout, like the send button, submits the current text and closes the
        // dialog.
        findViewById(R.id.kl_root).setOnClickListener(v -> {
            event.value(text.getText().toString());
            dismiss();
        });
        findViewById(R.id.send).setOnClickListener(v -> {
            event.value(text.getText().toString());
            dismiss();
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                string = editable.toString();
                StringBuffer stringBuffer = new StringBuffer();
                int len;
                // Weighted length is the character count plus the number of non-alphanumeric
                // characters, e.g. "ab中" gives 3 + 1 = 4.
                len = string.length() + getChineseCount(string);
                if (len > MAX_EN) {
                    ToastUtil.showToast(R.string.limit);
                    // 非字母数字字符按两个长度计算，截取到上限以内
                    int batch = 1;
                    int extraWeight = 0;
                    for (int x = 0; x <= MAX_EN - batch; x++) {
                        String temp = string.substring(x, x + 1);
                        stringBuffer.append(temp);
                        extraWeight = getChineseCount(temp);
                        if (extraWeight == 1) {
                            batch = batch + 1;
                        }
                    }

                    string = stringBuffer.toString();
                    // If the last copied character was heavy, the prefix can reach 61 (59 plus 2),
                    // so one character is dropped to get back within the cap.
                    if (string.length() + getChineseCount(string) > MAX_EN) {
                        string = string.substring(0, string.length() - 1);
                    }
                    len = string.length() + getChineseCount(string);
                    // Setting the text fires this watcher again, but the trimmed text is within
                    // the cap, so the second pass only refreshes the counter.
                    text.setText(string);
                    text.setSelection(text.getText().length());
                }
                // Counter shows the weighted length over the cap, e.g. "12/60".
                mun.setText(len + "/" + MAX_EN);
            }
        });
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null KeyEvent, as soft-keyboard actions usually send, or an Enter key also
                // submits; returning false leaves the action to default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_GO) {
                    InputBoxDialog.this.event.value(text.getText().toString());
                    dismiss();
                    return false;
                }
                return false;
            }
        });

        // Runs after the watcher is attached so an over-long initial text is truncated and the
        // counter starts correct.
        text.setText(initialText);
    }

    private int getChineseCount(String string) {
        int count = 0;
        Pattern pRegex = Pattern.compile(regEx);
        Matcher mRegex = pRegex.matcher(string);

        while (mRegex.find()) {
            // regEx has no capturing groups, so groupCount() is 0 and this loop adds exactly one
            // per match; the result is the number of non-alphanumeric characters.
            for (int j = 0; j <= mRegex.groupCount(); j++) {
                count++;
            }
        }

        return count;
    }


    @Override
    protected int layoutId() {
        return R.layout.dialog_input;
    }

    @Override
    public void show() {
        super.show();
        text.setFocusableInTouchMode(true);
        text.setFocusable(true);
        text.requestFocus();
        // Raises the keyboard on the main thread 300 ms after super.show(), unless the dialog has
        // closed by then.
        text.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); // 显示输入法
                imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                text.setSelection(text.getText().length());

                KeyboardLayout kl_root = findViewById(R.id.kl_root);
                kl_root.setKeyboardListener(new KeyboardLayout.KeyboardLayoutListener() {
                    @Override
                    public void onKeyboardStateChanged(boolean open, int keyBoardHeight) {
                        // Only an open-to-closed transition submits. The first report arrives
                        // while isActive is still false and only records the state, so a keyboard
                        // that has not opened yet cannot close the dialog.
                        if (isActive) {
                            if (!open) {
                                //关闭软键盘
                                event.value(text.getText().toString());
                                dismiss();
                            }
                        }
                        isActive = open;
                    }
                });

            }
        }, 300);
    }


    /**
     * dp转px *
     */
    public static int dip2px(Context context, float dpValue) {
        // Converts dp to pixels rounding half up, e.g. 5 dp at density 1.5 is 7.5 + 0.5 = 8 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}

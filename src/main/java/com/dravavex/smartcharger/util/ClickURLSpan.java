/*
 * Keeps URLSpan's click handling and colour and turns only the underline off; stripUnderline swaps
 * instances of it into a TextView's existing links.
 */
package com.dravavex.smartcharger.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * 不带下划线的链接
 */
public class ClickURLSpan extends URLSpan {

    public ClickURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent sets colour and underline first, so the underline is switched off after this
        // call.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    /**
     * 把 TextView 文本里的每个 URLSpan 换成同地址的 ClickURLSpan，去掉下划线
     */
    public void stripUnderline(TextView textView) {
        // Works on a copy of the text and sets it back at the end; it uses no state of this
        // instance.
        SpannableString s = new SpannableString(textView.getText());
        for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            s.setSpan(new ClickURLSpan(span.getURL()), start, end, 0);
        }
        textView.setText(s);
    }
}

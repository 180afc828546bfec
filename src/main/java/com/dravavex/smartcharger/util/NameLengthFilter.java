/*
 * InputFilter that first weighs the text kept outside the replaced range, then accepts new
 * characters one at a time while the total stays within the limit.
 */
package com.dravavex.smartcharger.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.dravavex.smartcharger.R;

/**
 * 输入长度过滤：ASCII 字母数字算 1，其它字符算 2（与 InputBoxDialog 的计数一致），总长不超过 60；
 * 超出部分被截掉并提示。
 */
public class NameLengthFilter implements InputFilter {
    private static final int MAX_EN = 60;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Weight of what stays: text before dstart plus text after dend, so the range being
        // replaced is not counted.
        int used = weight(dest, 0, dstart) + weight(dest, dend, dest.length());
        int keep = start;
        while (keep < end && used + weight(source, keep, keep + 1) <= MAX_EN) {
            used += weight(source, keep, keep + 1);
            keep++;
        }
        if (keep == end) {
            // null tells Android to accept source unchanged.
            return null;
        }
        ToastUtil.showToast(R.string.limit);
        // e.g. with 59 used, typing "a中" keeps "a" for 60 and drops 中, which would make 62.
        return source.subSequence(start, keep);
    }

    private static int weight(CharSequence s, int from, int to) {
        int w = 0;
        for (int i = from; i < to; i++) {
            char c = s.charAt(i);
            w += (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ? 1 : 2;
        }
        return w;
    }
}

// Stand-in for com.heaton.baselib.app.language.LanguageUtil (the app's base library, served by no registry).
package com.heaton.baselib.app.language;

import android.content.Context;

import com.heaton.baselib.utils.SPUtils;

import java.util.Locale;

public class LanguageUtil {
    /** 保存的语言代码；未保存时为手机语言 */
    public static String getSaveLanguage(Context context) {
        return SPUtils.get(context, "language", Locale.getDefault().getLanguage());
    }
}

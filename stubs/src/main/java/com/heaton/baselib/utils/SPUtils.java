// Stand-in for com.heaton.baselib.utils.SPUtils (the app's base library): values in preferences file "share_data".
package com.heaton.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }
}

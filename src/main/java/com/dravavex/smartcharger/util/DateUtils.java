/*
 * Each getter reads a fresh Calendar in the default time zone, so three separate calls can
 * straddle a second or hour boundary.
 */
package com.dravavex.smartcharger.util;

import java.util.Calendar;

/**
 * 手机当前时间的时、分、秒（24 小时制），用于同步充电器时钟
 */
public class DateUtils {

    public static int getHourInt() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteInt() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static int getSecondInt() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }
}

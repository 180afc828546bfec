/*
 * Holds shared constants: an integer code, an event-content key, string keys grouped in SP, a URL
 * prefix, and event names in EVENT.
 */
package com.dravavex.smartcharger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class C {
    public static final int AFTER_TEL = 100001;
    public static final String EVENTCONENT = "event conent";

    public interface SP {
        String TEL = "tel";
        String SMART_ENALE = "smart_enable";
        String FIRST_INSTALL = "first_install";
        String CUR_TIME = "cur_time";
    }

    public static final String MALL_URL ="https://mall.example/?preview_theme_id=";


    /**
     * SOURCE retention keeps EVENT out of class files, and its string constant is inlined wherever
     * it is used.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EVENT {
        /**
         * bindCharger
         */
        String BIND_SERVER = "bind_server";
    }

}

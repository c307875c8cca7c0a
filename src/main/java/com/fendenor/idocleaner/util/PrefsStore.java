/*
 * Keeps app settings in one private SharedPreferences file named config, opened on first use and
 * cached in a static field for the process lifetime. Every accessor calls initPrefs first, so
 * later calls ignore the Context they pass. The rate-prompt flag defaults to true and the boost
 * counter to 0.
 */
package com.fendenor.idocleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static final String PREF_NAME_COMMON = "config";

    private static final String KEY_NEED_RATE_US = "need_rate_us";
    private static final String KEY_RATE_US_BOOST_COUNT = "rate_us_boost_count";

    private static SharedPreferences prefs = null;

    private static void initPrefs(Context context) {
        if (null == prefs){
            prefs = context.getSharedPreferences(PREF_NAME_COMMON, Context.MODE_PRIVATE);
        }
    }

    public static void setBoolean(Context context, String name, boolean value) {
        initPrefs(context);
        // commit writes synchronously and blocks the caller, while the apply used by the other
        // setters returns before the disk write finishes.
        prefs.edit().putBoolean(name, value).commit();
    }

    public static boolean isNeedRateUs(Context context) {
        initPrefs(context);
        return prefs.getBoolean(KEY_NEED_RATE_US, true);
    }

    public static void setNeedRateUs(Context context, boolean need) {
        initPrefs(context);
        prefs.edit().putBoolean(KEY_NEED_RATE_US, need).apply();
    }

    public static int getRateUsBoostCount(Context context) {
        initPrefs(context);
        return prefs.getInt(KEY_RATE_US_BOOST_COUNT, 0);
    }

    public static void setRateUsBoostCount(Context context, int count) {
        initPrefs(context);
        prefs.edit().putInt(KEY_RATE_US_BOOST_COUNT, count).apply();
    }
}

/*
 * Every call writes one info line to Logcat and nothing else.
 */
package com.fendenor.idocleaner.base.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics facade. No analytics service is bundled: every event, screen, user property and
 * activity start or end is written to Logcat under the tag "Analytics".
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void init(Context context) {
        // The context is only used for its package name here; the other methods ignore their
        // Context argument.
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void logEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void logEventWithParams(Context context, String event, String label,
                                          Map<String, String> params) {
        // String concatenation prints a null label or map as "null", so neither needs to be set.
        Log.i(TAG, "event " + event + " " + label + " " + params);
    }

    public static void logScreen(Activity activity, String screen) {
        // The activity's simple class name is added, so a screen name can be tied to the activity
        // that showed it.
        Log.i(TAG, "screen " + screen + " " + activity.getClass().getSimpleName());
    }

    public static void logUserProperty(Context context, String property) {
        Log.i(TAG, "user property " + property);
    }

    public static void trackActivityStart(Activity activity) {
        // Start and end are logged separately; nothing here pairs them or measures time between
        // them.
        Log.i(TAG, "activity start " + activity.getClass().getSimpleName());
    }

    public static void trackActivityEnd(Activity activity) {
        Log.i(TAG, "activity end " + activity.getClass().getSimpleName());
    }
}

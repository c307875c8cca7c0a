/*
 * Stand-in for an obfuscated Firebase / Play services internal type that a decompiled library
 * file of this project names (no registry serves it under this name): the plainest type that
 * lets that file compile.
 */
package com.google.android.gms.measurement;

import android.os.Bundle;
import android.util.Log;

/** Writes what it is given to Logcat. */
public class AppMeasurement {
    private boolean enabled = true;

    public void logEventInternal(String origin, String name, Bundle params) {
        if (enabled) {
            Log.i("AppMeasurement", origin + " event " + name + " " + params);
        }
    }

    /** Sets a user property. */
    public void a(String origin, String name, Object value) {
        if (enabled) {
            Log.i("AppMeasurement", origin + " property " + name + "=" + value);
        }
    }

    /** Turns collection on or off. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}

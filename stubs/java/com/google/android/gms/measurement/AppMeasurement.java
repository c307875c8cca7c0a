/*
 * Stand-in for Play services' measurement type (no registry serves it under the names used
 * here): the decompiled connector/b.java names it and nothing runs that file, so it only lets
 * it compile.
 */
package com.google.android.gms.measurement;

import android.os.Bundle;

public class AppMeasurement {

    public void logEventInternal(String origin, String name, Bundle params) {
    }

    /** Sets a user property. */
    public void a(String origin, String name, Object value) {
    }

    /** Turns collection on or off. */
    public void a(boolean enabled) {
    }
}

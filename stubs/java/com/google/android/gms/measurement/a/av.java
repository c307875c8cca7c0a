/*
 * Stand-in for an obfuscated Firebase / Play services internal type that a decompiled library
 * file of this project names (no registry serves it under this name): the plainest type that
 * lets that file compile.
 */
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/** The measurement host: one AppMeasurement. */
public class av {
    private static av instance;
    private final AppMeasurement measurement = new AppMeasurement();

    public static synchronized av a(Context context, l params) {
        if (instance == null) {
            instance = new av();
        }
        return instance;
    }

    public AppMeasurement i() {
        return measurement;
    }
}

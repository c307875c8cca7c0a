/*
 * Stand-in for an obfuscated Firebase / Play services internal type that a decompiled library
 * file of this project names (no registry serves it under this name): the plainest type that
 * lets that file compile.
 */
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

/** Checks of origins, event names and user properties: non-empty names pass. */
public class b {
    public static boolean a(String origin) {
        return origin != null && !origin.isEmpty();
    }

    public static boolean a(String name, Bundle params) {
        return name != null && !name.isEmpty();
    }

    public static boolean a(String origin, String name, Bundle params) {
        return a(origin) && a(name, params);
    }

    public static boolean a(String origin, String name) {
        return a(origin) && name != null && !name.isEmpty();
    }
}

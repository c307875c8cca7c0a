/*
 * Stand-in for an obfuscated Firebase / Play services internal type that a decompiled library
 * file of this project names (no registry serves it under this name): the plainest type that
 * lets that file compile.
 */
package com.google.android.gms.measurement.a;

import android.os.Bundle;

/** Initialisation parameters. */
public class l {

    public static l a(Bundle params) {
        return new l();
    }
}

/*
 * Stand-in for an obfuscated Firebase / Play services internal type that a decompiled library
 * file of this project names (no registry serves it under this name): the plainest type that
 * lets that file compile.
 */
package com.google.firebase.analytics.connector;

import android.os.Bundle;

/** The analytics connector. */
public interface a {
    void a(String origin, String name, Bundle params);

    void a(String origin, String name, Object value);
}

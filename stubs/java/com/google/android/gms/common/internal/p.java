/*
 * Stand-in for an obfuscated Firebase / Play services internal type that a decompiled library
 * file of this project names (no registry serves it under this name): the plainest type that
 * lets that file compile.
 */
package com.google.android.gms.common.internal;

/** Preconditions. */
public class p {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}

/*
 * Stand-in for an obfuscated Firebase / Play services internal type that a decompiled library
 * file of this project names (no registry serves it under this name): the plainest type that
 * lets that file compile.
 */
package com.google.firebase;

public class FirebaseApp {
    private boolean dataCollectionDefaultEnabled = true;

    /** Is the default app. */
    public boolean d() {
        return true;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}

/*
 * Stand-in for Firebase's app type (no registry serves it under the names used here): the
 * decompiled connector/AnalyticsConnectorImpl.java names it and nothing runs that file, so it only lets it compile.
 */
package com.google.firebase;

public class FirebaseApp {

    public boolean isDefaultApp() {
        return true;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return true;
    }
}

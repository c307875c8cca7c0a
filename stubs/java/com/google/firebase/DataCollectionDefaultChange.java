/*
 * Stand-in for Firebase's data-collection change event (served only with an androidx-based
 * firebase-common that this support-library build does not take): the plainest type that lets
 * the decompiled connector/AnalyticsConnectorImpl.java compile.
 */
package com.google.firebase;

public class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}

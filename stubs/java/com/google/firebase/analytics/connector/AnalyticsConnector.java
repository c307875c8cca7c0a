/*
 * Stand-in for Firebase's analytics connector (no registry serves it): the plainest type that
 * lets the decompiled AnalyticsConnectorImpl.java beside it compile.
 */
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);
}

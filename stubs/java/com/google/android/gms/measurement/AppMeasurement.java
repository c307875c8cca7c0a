/*
 * Stand-in for Play services' measurement type (no registry serves it under the names used
 * here): the decompiled connector/AnalyticsConnectorImpl.java names it and nothing runs that file, so it only lets
 * it compile.
 */
package com.google.android.gms.measurement;

import android.os.Bundle;

public class AppMeasurement {

    public void logEventInternal(String origin, String name, Bundle params) {
    }

    public void setUserPropertyInternal(String origin, String name, Object value) {
    }

    public void setMeasurementEnabled(boolean enabled) {
    }
}

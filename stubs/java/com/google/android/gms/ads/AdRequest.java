/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it): a plain ad service that
 * serves one built-in test ad per request, with only the members this app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it): a plain ad service that
 * serves one built-in test ad per request, with only the members this app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}

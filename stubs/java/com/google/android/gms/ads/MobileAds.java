/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it): a plain ad service that
 * serves one built-in test ad per request, with only the members this app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}

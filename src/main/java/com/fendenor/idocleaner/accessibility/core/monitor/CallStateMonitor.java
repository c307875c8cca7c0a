/*
 * Forwards phone call-state broadcasts to AccessibilityController and turns a call-state string
 * into an in-call or idle answer.
 */
package com.fendenor.idocleaner.accessibility.core.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fendenor.idocleaner.accessibility.core.AccessibilityController;

public class CallStateMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AccessibilityController.onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
    }

    /**
     * Any value other than the idle state counts as active, so ringing and off-hook both return
     * true, and so does null when the intent lacked the extra.
     */
    public static boolean isCallActive(String extraState) {
        return !TelephonyManager.EXTRA_STATE_IDLE.equals(extraState);
    }

}

package com.fendenor.idocleaner.accessibility.core;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.fendenor.idocleaner.accessibility.core.monitor.CallStateMonitor;

/**
 * Links the accessibility service to the flows: it holds the connected service and hands each
 * event to the running flow.
 */
public class AccessibilityController {
    private static AccessibilityController instance;

    private AccessibilityService service;

    public static synchronized AccessibilityController getInstance() {
        if (instance == null) {
            instance = new AccessibilityController();
        }
        return instance;
    }

    public AccessibilityService getService() {
        return service;
    }

    public void onServiceConnected(AccessibilityService service) {
        this.service = service;
        FlowLauncher.getInstance().onServiceConnected();
    }

    public void onEvent(AccessibilityEvent event) {
        FlowLauncher.getInstance().onEvent(event);
    }

    /** Safe to call more than once: a running flow stops the first time. */
    public void onServiceDestroyed() {
        if (service != null) {
            service = null;
            FlowLauncher.getInstance().stop();
        }
    }

    /** Called with the phone state: an active call stops a running flow. */
    public static void onCallStateChanged(String callState) {
        if (CallStateMonitor.isCallActive(callState)) {
            FlowLauncher.getInstance().stop();
        }
    }
}

package com.fendenor.idocleaner.accessibility.core;

/**
 * Progress of an accessibility flow; each callback may be overridden on its own. They are called
 * on the main thread.
 */
public class ServiceCallbacks {

    /** The flow has begun, or the service asked for has connected. */
    public void onStarted() {
    }

    /** The flow moves on to this package. */
    public void onPackageStarted(String packageName) {
    }

    /** The flow has ended, done or stopped. */
    public void onStopped() {
    }
}

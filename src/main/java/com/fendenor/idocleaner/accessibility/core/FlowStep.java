package com.fendenor.idocleaner.accessibility.core;

import android.view.accessibility.AccessibilityEvent;

/**
 * One step of a flow: it matches the window that an event comes from and then acts on it.
 */
public abstract class FlowStep {
    private boolean done;
    private boolean failed;

    /**
     * Matches when the event comes from this step's package and window class.
     */
    public boolean matches(AccessibilityEvent event) {
        return event.getPackageName() != null && event.getClassName() != null
                && getPackageName().contentEquals(event.getPackageName())
                && getActivityName().contentEquals(event.getClassName());
    }

    public abstract void handleEvent(AccessibilityEvent event);

    public abstract String getPackageName();

    public abstract String getActivityName();

    protected void markDone() {
        done = true;
    }

    protected void reportFailure(AccessibilityEvent event) {
        failed = true;
    }

    public boolean isDone() {
        return done;
    }

    public boolean hasFailed() {
        return failed;
    }
}

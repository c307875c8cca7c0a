package com.fendenor.idocleaner.accessibility.core;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * Runs the steps of one flow for one package: each event goes to the current step until every
 * step is done, and the observer hears how it ended.
 */
public abstract class FlowDriver {

    public interface FlowObserver {
        void onFlowDone(FlowDriver driver);

        void onFlowFailed(FlowDriver driver);
    }

    private final FlowObserver observer;
    private List<FlowStep> steps;
    private int current;

    public FlowDriver(FlowObserver observer) {
        this.observer = observer;
    }

    public abstract List<FlowStep> createSteps();

    public abstract AccessibilityServiceInfo createServiceInfo();

    public abstract Intent createIntent(String pkg);

    /** Starts over with new steps, for the next package. */
    public void begin() {
        steps = createSteps();
        current = 0;
    }

    public void onEvent(AccessibilityEvent event) {
        if (steps == null || current >= steps.size()) {
            return;
        }
        FlowStep step = steps.get(current);
        if (step.matches(event)) {
            step.handleEvent(event);
        }
        if (step.hasFailed()) {
            steps = null;
            observer.onFlowFailed(this);
        } else if (step.isDone() && ++current == steps.size()) {
            steps = null;
            observer.onFlowDone(this);
        }
    }
}

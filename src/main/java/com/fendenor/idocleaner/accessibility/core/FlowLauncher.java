/*
 * Singleton that runs the app-details flow over a queue of selected package names. start() clears
 * any earlier run, queues the selected names, builds an AppDetailsFlow with this object as its
 * observer, and calls next(). next() takes one package, resets the driver's steps and opens that
 * package's screen. The driver's done or failed callback calls next() again, so packages are
 * handled one at a time until the queue is empty and stop() ends the run. AccessibilityController
 * forwards events through onEvent only while a driver is set.
 */
package com.fendenor.idocleaner.accessibility.core;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.fendenor.idocleaner.accessibility.automation.AppDetailsFlow;
import com.fendenor.idocleaner.base.AppContext;
import com.fendenor.idocleaner.ui.activity.main.ProcessInfo;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Starts accessibility flows. Flow 1 opens the app-details screen of each selected package in
 * turn and runs AppDetailsFlow on it; a package whose steps fail is passed over.
 */
public class FlowLauncher implements FlowDriver.FlowObserver {
    public static final int FLOW_APP_DETAILS = 1;

    private static FlowLauncher instance;

    private ServiceCallbacks connectCallbacks;
    private ServiceCallbacks flowCallbacks;
    private FlowDriver driver;
    private final ArrayDeque<String> packages = new ArrayDeque<String>();

    public static synchronized FlowLauncher getInstance() {
        if (instance == null) {
            instance = new FlowLauncher();
        }
        return instance;
    }

    /**
     * Opens the accessibility settings; callbacks.onStarted() follows once the service connects.
     */
    public void requestAccessibility(ServiceCallbacks callbacks) {
        connectCallbacks = callbacks;
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    public void start(int flow, List<ProcessInfo> items, ServiceCallbacks callbacks) {
        // Stopping first lets an earlier run's callbacks hear onStopped() and empties its queue
        // before the new run's state is set.
        stop();
        flowCallbacks = callbacks;
        AccessibilityService service = AccessibilityController.getInstance().getService();
        // flowCallbacks is already set here, so an unknown flow or a missing service still gives
        // the new callbacks one onStopped(), with no onStarted().
        if (flow != FLOW_APP_DETAILS || service == null) {
            stop();
            return;
        }
        for (ProcessInfo item : items) {
            if (item.isSelected()) {
                packages.add(item.getName());
            }
        }
        driver = new AppDetailsFlow(this);
        // Applies the flow's own service configuration before the first screen opens, so its
        // events are the ones delivered.
        service.setServiceInfo(driver.createServiceInfo());
        callbacks.onStarted();
        next();
    }

    /** Ends a running flow; its callbacks hear onStopped() once. */
    public void stop() {
        packages.clear();
        driver = null;
        ServiceCallbacks callbacks = flowCallbacks;
        flowCallbacks = null;
        if (callbacks != null) {
            callbacks.onStopped();
        }
    }

    void onServiceConnected() {
        // Cleared before the call, so each requestAccessibility() yields at most one onStarted();
        // a later reconnect with no new request does nothing.
        ServiceCallbacks callbacks = connectCallbacks;
        connectCallbacks = null;
        if (callbacks != null) {
            callbacks.onStarted();
        }
    }

    void onEvent(AccessibilityEvent event) {
        if (driver != null) {
            driver.onEvent(event);
        }
    }

    private void next() {
        AccessibilityService service = AccessibilityController.getInstance().getService();
        String pkg = packages.poll();
        // An empty queue is the normal end of a run; a lost service or a run already stopped ends
        // it the same way, through onStopped().
        if (pkg == null || service == null || driver == null) {
            stop();
            return;
        }
        // flowCallbacks is non-null here, because start() sets it before driver and stop() clears
        // both.
        flowCallbacks.onPackageStarted(pkg);
        // Reset before the screen opens, so the new window's events reach fresh steps starting at
        // index 0.
        driver.begin();
        // The service itself is the Context; it is not an Activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = service;
        Intent intent = driver.createIntent(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onFlowDone(FlowDriver driver) {
        next();
    }

    @Override
    public void onFlowFailed(FlowDriver driver) {
        next();
    }
}

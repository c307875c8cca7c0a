/*
 * Describes the force-stop automation for one package: createIntent opens the system app-details
 * screen for the given package, createServiceInfo limits events to window-state changes from
 * com.android.settings, and createSteps supplies the two steps in order, first pressing force stop
 * and then confirming the dialog.
 */
package com.fendenor.idocleaner.accessibility.automation;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.fendenor.idocleaner.accessibility.core.FlowDriver;
import com.fendenor.idocleaner.accessibility.core.FlowStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Application manager interaction flow
 * 
 */
public class AppDetailsFlow extends FlowDriver {

	public AppDetailsFlow(FlowObserver observer) {
		super(observer);
	}

	@Override
	public List<FlowStep> createSteps() {
		// A fresh list is built on each call; the capacity of 2 matches the two steps, and
		// ForceStopRule comes first since the confirmation dialog follows the force-stop press.
		ArrayList<FlowStep> steps = new ArrayList<FlowStep>(2);
		steps.add(new ForceStopRule());
		steps.add(new ConfirmDialogRule());
		return steps;
	}

	@Override
	public AccessibilityServiceInfo createServiceInfo() {
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.packageNames = new String[] { "com.android.settings" };
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		return info;
	}

	@Override
	public Intent createIntent(String pkg) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", pkg, null));
		return intent;
	}
}

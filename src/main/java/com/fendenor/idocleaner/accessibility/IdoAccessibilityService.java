package com.fendenor.idocleaner.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.fendenor.idocleaner.accessibility.core.AccessibilityController;

/**
 * 无障碍服务
 * 
 */
public class IdoAccessibilityService extends AccessibilityService {

	/**
	 * Obtained in onCreate so it is already set when onServiceConnected and the event callbacks
	 * use it.
	 */
	private AccessibilityController controller;
	private int lastWindowId = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		controller = AccessibilityController.getInstance();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		controller.onServiceConnected(this);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Events that add no new window or carry no source node are dropped before the controller
		// sees them.
		if(shouldSkipEvent(event)){
			return;
		}

		controller.onEvent(event);
	}

	@Override
	public void onInterrupt() {
		// onInterrupt, onUnbind and onDestroy all report teardown, so onServiceDestroyed can run
		// more than once per lifecycle and must tolerate repeats.
		controller.onServiceDestroyed();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		controller.onServiceDestroyed();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		controller.onServiceDestroyed();
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean shouldSkipEvent(AccessibilityEvent event){
		// We skip two kinds of events:
		// 1. events without a valid window id or from the same window as the last handled event
		// 2. events without a source

		int eventWindowId = event.getWindowId();
		if (eventWindowId < 0 || eventWindowId == lastWindowId) {
			// event window id not available or unchanged, skip it.
			return true;
		}

		if (event.getSource() == null) {
			// event source is not available, skip it.
			return true;
		}

		// Only updated once both checks pass, so a window whose event had no source can still be
		// handled on a later event.
		lastWindowId = eventWindowId;
		return false;
	}

}

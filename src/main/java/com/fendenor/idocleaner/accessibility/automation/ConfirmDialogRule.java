/*
 * Clicks the confirm button of the dialog that follows a force-stop press in the settings app.
 * matches accepts whatever the base FlowStep check accepts and marks the step done at once.
 * handleEvent then looks up buttons by id and text and clicks them, reporting a failure when none
 * are found. The dialog class to match depends on the device brand.
 */
package com.fendenor.idocleaner.accessibility.automation;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.fendenor.idocleaner.accessibility.core.FlowStep;
import com.fendenor.idocleaner.accessibility.util.NodeSearch;

import java.util.List;

public class ConfirmDialogRule extends FlowStep {

    @Override
    public boolean matches(AccessibilityEvent event) {
        boolean ok = super.matches(event);
        if(!ok){
            return false;
        }

        // Marked done on match, before handleEvent has clicked anything.
        markDone();
        return true;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void handleEvent(AccessibilityEvent event) {

        final List<AccessibilityNodeInfo> nodes = NodeSearch.findNodes(event, getButtonIds(), getButtonTexts());
        if (nodes == null || nodes.size() == 0) {
            reportFailure(event);
            return;
        }

        // Every returned node is clicked, not only the first.
        for (final AccessibilityNodeInfo node : nodes) {
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
    }

    public String[] getButtonIds() {
        return new String[]{
                "android:id/button1",
                "com.android.settings:id/button1"
        };
    }

    public String[] getButtonTexts() {
        return new String[]{
                "确定",
                "確定",
                "OK",
                "是",
        };
    }

    @Override
    public String getActivityName() {
        // HTC devices use their own dialog class, so the expected class name changes by brand.
        if ("htc".equals(Build.BRAND)) {
            return "com.htc.lib1.cc.widget.HtcAlertDialog";
        }

        return "android.app.AlertDialog";
    }

    @Override
    public String getPackageName() {
        return "com.android.settings";
    }
}

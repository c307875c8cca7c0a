package com.fendenor.idocleaner.accessibility.util;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

public class NodeSearch {

    /**
     * Nodes under the event's source that have any of the view ids; when none has, the nodes that
     * show any of the texts. Null when the event has no source.
     */
    public static List<AccessibilityNodeInfo> findNodes(AccessibilityEvent event, String[] ids, String[] texts) {
        AccessibilityNodeInfo source = event.getSource();
        if (source == null) {
            return null;
        }
        List<AccessibilityNodeInfo> nodes = new ArrayList<AccessibilityNodeInfo>();
        for (String id : ids) {
            nodes.addAll(source.findAccessibilityNodeInfosByViewId(id));
        }
        if (nodes.isEmpty()) {
            for (String text : texts) {
                nodes.addAll(source.findAccessibilityNodeInfosByText(text));
            }
        }
        return nodes;
    }
}

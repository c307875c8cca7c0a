package com.fendenor.idocleaner.accessibility.util;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

public class NodeSearch {

    /**
     * Nodes under the event's source (itself included) whose view id is one of ids; when none is,
     * the nodes whose text is one of texts, ignoring case. Null when the event has no source.
     */
    public static List<AccessibilityNodeInfo> findNodes(AccessibilityEvent event, String[] ids, String[] texts) {
        AccessibilityNodeInfo source = event.getSource();
        if (source == null) {
            return null;
        }
        List<AccessibilityNodeInfo> all = new ArrayList<AccessibilityNodeInfo>();
        collect(source, all);
        List<AccessibilityNodeInfo> nodes = new ArrayList<AccessibilityNodeInfo>();
        for (AccessibilityNodeInfo node : all) {
            for (String id : ids) {
                if (id.equals(node.getViewIdResourceName())) {
                    nodes.add(node);
                }
            }
        }
        if (nodes.isEmpty()) {
            for (AccessibilityNodeInfo node : all) {
                for (String text : texts) {
                    if (node.getText() != null && text.equalsIgnoreCase(node.getText().toString().trim())) {
                        nodes.add(node);
                    }
                }
            }
        }
        return nodes;
    }

    private static void collect(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> all) {
        all.add(node);
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                collect(child, all);
            }
        }
    }
}

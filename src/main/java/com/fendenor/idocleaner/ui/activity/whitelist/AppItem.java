/*
 * Immutable value for one app: a package name, a display label and a separate sort key, all set
 * once in the constructor and only read back through getters.
 */
package com.fendenor.idocleaner.ui.activity.whitelist;

/**
 * One cell of the whitelist picker grid.
 */
public class AppItem {
    private final String packageName;
    private final String label;
    private final String sortKey;

    public AppItem(String packageName, String label, String sortKey) {
        this.packageName = packageName;
        this.label = label;
        this.sortKey = sortKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public String getSortKey() {
        return sortKey;
    }
}

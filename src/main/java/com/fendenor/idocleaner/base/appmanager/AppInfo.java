/*
 * Wraps one package's ApplicationInfo and fills in the label, icon and sort key on first use,
 * keeping them until the info is replaced or refresh() clears them. The lazy getters, refresh()
 * and reload() share one lock, so a reset cannot interleave with a load. With no ApplicationInfo
 * the code falls back: uid -1, the package name as label, AppManager's default icon, and false for
 * every flag check.
 */
package com.fendenor.idocleaner.base.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.fendenor.idocleaner.util.TextTransliterator;

/**
 * One installed package as AppManager caches it: name, uid, label, icon and flags.
 */
public class AppInfo {
    public String packageName;
    public boolean enabled;

    private final Context context;
    private ApplicationInfo applicationInfo;
    private String label;
    private Drawable icon;
    private String sortKey;

    public AppInfo(Context context, PackageInfo packageInfo) {
        this.context = context;
        this.packageName = packageInfo.packageName;
        setApplicationInfo(packageInfo.applicationInfo);
    }

    private void setApplicationInfo(ApplicationInfo info) {
        applicationInfo = info;
        // enabled is a public field copied from the info; it is not read back from applicationInfo
        // later.
        enabled = info != null && info.enabled;
        // The cached values came from the old info, so they are dropped and rebuilt on next use.
        label = null;
        icon = null;
        sortKey = null;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return applicationInfo == null ? -1 : applicationInfo.uid;
    }

    public boolean isSystemApp() {
        return applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public boolean isUpdatedSystemApp() {
        return applicationInfo != null
                && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    public boolean hasData() {
        return applicationInfo != null && applicationInfo.dataDir != null;
    }

    public synchronized String getLabel() {
        if (label == null) {
            label = applicationInfo == null ? packageName
                    : context.getPackageManager().getApplicationLabel(applicationInfo).toString();
        }
        return label;
    }

    public synchronized Drawable getIcon() {
        if (icon == null) {
            icon = applicationInfo == null ? AppManager.getInstance(context).getDefaultIcon()
                    : context.getPackageManager().getApplicationIcon(applicationInfo);
        }
        return icon;
    }

    public synchronized String getSortKey() {
        if (sortKey == null) {
            // Built from getLabel(), so it follows any label reset; both run under the same lock.
            sortKey = TextTransliterator.transliterate(getLabel());
        }
        return sortKey;
    }

    /**
     * Loads the label and icon again, as after a locale change.
     */
    public synchronized void refresh() {
        label = null;
        icon = null;
        sortKey = null;
        // Label and icon are loaded again at once, while the sort key waits until it is next asked
        // for.
        getLabel();
        getIcon();
    }

    /**
     * Reads the package again from the package manager, as after an enable or disable.
     */
    public synchronized void reload() {
        try {
            // GET_UNINSTALLED_PACKAGES lets the lookup also return packages that were uninstalled
            // but whose data is kept.
            setApplicationInfo(context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES));
        } catch (PackageManager.NameNotFoundException e) {
            // Only enabled changes when the package is gone; the old ApplicationInfo and cached
            // label and icon stay.
            enabled = false;
        }
    }
}

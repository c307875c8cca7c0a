package com.fendenor.idocleaner.base.appmanager;

/**
 * Package installation status listener.
 *
 */
public interface PackageListener {
    /** Called first when a package has been replaced. */
    public abstract void onPackageUpdated(String packageName);

    /** Called after onPackageUpdated when a package has been replaced. */
    public abstract void onPackageRefreshed(String packageName);

    /** Package has been un-installed.
     *
     * @param packageName name of the package that was removed
     */
    public abstract void onPackageRemoved(String packageName);
}

/*
 * Keeps an in-memory cache of package entries keyed by package name, with uid indexes, that the
 * first query loads under the appInfos lock. startListening registers one receiver whose
 * broadcasts are routed to per-action handlers. Each handler updates the cache and then posts an
 * event to a dedicated HandlerThread, which delivers it to weakly held listeners. Queries copy the
 * matching entries into a new list while holding the lock, so callers can iterate without locking.
 * Event type codes used here are 2 added, 3 removed, 4 replaced, 5 changed and 6 external apps.
 */
package com.fendenor.idocleaner.base.appmanager;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.fendenor.idocleaner.util.Logger;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central application manager. Manages installed app list, external app list,
 * listens to package changes, and caches installed app list.
 */
public final class AppManager {

    /**
     * Called on the AppManager worker thread, not on the thread that received the broadcast.
     */
    public interface AppEventListener {
        void onAppEvent(AppEvent event);
    }

    public static class AppEvent {
        /**
         * One of the numeric codes set by the handlers below: 2, 3, 4, 5 or 6.
         */
        public int type;

        @Override
        public String toString() {
            return "type: " + type;
        }
    }

    public static class PackageEvent extends AppEvent {
        public String pkgName;
        /**
         * Taken from EXTRA_UID and -1 when the broadcast carries none.
         */
        public int uid;

        public static PackageEvent create(int type, String pkgName, int uid) {
            PackageEvent event = new PackageEvent();
            event.type = type;
            event.pkgName = pkgName;
            event.uid = uid;
            return event;
        }

        @Override
        public String toString() {
            return "type: " + type + ", pkgName: " + pkgName + ", uid: " + uid;
        }
    }

    public static class ExternalAppsEvent extends AppEvent {
        public boolean available;
        /**
         * The arrays come straight from the broadcast intent and are never null or empty when
         * dispatched.
         */
        public String[] pkgNames;
        public int[] uids;

        @Override
        public String toString() {
            return "type: " + type
                    + ", available: " + available
                    + ", pkgNames: " + Arrays.toString(pkgNames)
                    + ", uid: " + Arrays.toString(uids);
        }
    }

    /**
     * Criteria for queryApps. nonSystemOnly matters only when includeSystem is false: with
     * nonSystemOnly true, an updated system app is kept and an untouched one dropped; with it
     * false, both are dropped.
     */
    public static class AppFilter {
        public boolean enabledOnly = true;
        public boolean withDataOnly = false;
        public boolean nonSystemOnly = true;
        public boolean includeSystem = true;
        public boolean includeSelf = false;
    }

    /**
     * A weak reference so that registration alone does not keep a listener alive. Cleared entries
     * are pruned in notifyListeners, and muted entries stay registered but are skipped.
     */
    private static class ListenerRef {
        WeakReference<AppEventListener> listener;
        boolean muted;
    }

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private volatile static AppManager instance;

    private Context context;
    private PackageManager packageManager;
    private String packageName;

    /**
     * Makes startListening register the receiver at most once, even under concurrent calls.
     */
    private AtomicBoolean started;
    /**
     * Also the lock that guards the cache and the three index structures below.
     */
    private HashMap<String, AppInfo> appInfos;
    /**
     * Maps a uid to every package name indexed under it, since several packages can share one uid.
     */
    private SparseArray<HashSet<String>> uidPackages;
    private HashMap<String, Integer> packageUids;
    /**
     * Uids of system apps, filled only during the full initial load.
     */
    private HashSet<Integer> privilegedUids;
    private ArrayList<ListenerRef> listeners;

    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Only the first call's context matters; its application context is kept so no Activity is
     * held by the singleton.
     */
    public static AppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AppManager(Context appContext) {
        context = appContext.getApplicationContext();
        packageManager = context.getPackageManager();
        packageName = context.getPackageName();

        started = new AtomicBoolean(false);
        appInfos = new HashMap<String, AppInfo>();
        uidPackages = new SparseArray<HashSet<String>>();
        packageUids = new HashMap<String, Integer>();
        privilegedUids = new HashSet<Integer>();
        listeners = new ArrayList<ListenerRef>();

        workerThread = new HandlerThread("AppManagerWorker");
        // The thread must be started before getLooper, which waits for the looper to exist.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceive2(context, intent);
        }
    };

    @TargetApi(8)
    public void startListening() {
        if (!started.compareAndSet(false, true)) {
            return;
        }

        // Kept separate because the external-app broadcasts carry no data URI and would not match
        // a filter that requires the package scheme.
        IntentFilter externalAppFilter = new IntentFilter();
        externalAppFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalAppFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        context.registerReceiver(packageReceiver, externalAppFilter);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
    }

    private void onReceive2(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            onExternalAppsChanged(context, intent);
            return;
        }

        // For a data string of package:com.example.app, the scheme-specific part gives
        // com.example.app.
        String pkgName = URI.create(intent.getDataString()).getSchemeSpecificPart();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);

        // Remove and add broadcasts flagged as replacing belong to an update, so they are skipped
        // and the update is handled once through ACTION_PACKAGE_REPLACED.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            onPackageAdded(pkgName, uid);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            onPackageRemoved(pkgName, uid);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            onPackageReplaced(pkgName, uid);
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            onPackageChanged(pkgName, uid);
        }
    }

    private Drawable defaultIcon;
    private String locale;

    public Drawable getDefaultIcon() {
        // Loaded on first use and cached for later calls.
        if (defaultIcon == null) {
            defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        return defaultIcon;
    }

    /**
     * Callers must hold the appInfos lock. The full load runs only while the cache is empty.
     * Installed packages are read first, then packages kept with GET_UNINSTALLED_PACKAGES are
     * added only if not already present.
     */
    private void loadInstalledPackages() {
        if (appInfos.size() == 0) {
            if (locale == null) {
                // Captured only on the first load; later locale changes do not update it.
                locale = context.getResources().getConfiguration().locale.toString();
            }

            for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
                AppInfo appInfo = new AppInfo(context, packageInfo);
                appInfos.put(packageInfo.packageName, appInfo);
                indexPackage(packageInfo.packageName, appInfo, true);
            }

            // Uninstalled packages whose data was kept
            for (PackageInfo packageInfo : packageManager.getInstalledPackages(
                    PackageManager.GET_UNINSTALLED_PACKAGES)) {
                if (!appInfos.containsKey(packageInfo.packageName)) {
                    AppInfo appInfo = new AppInfo(context, packageInfo);
                    appInfos.put(packageInfo.packageName, appInfo);
                    indexPackage(packageInfo.packageName, appInfo, true);
                }
            }
        }
    }

    /**
     * Packages without a uid (-1) are skipped. buildIndex is true only during the full load, so
     * privilegedUids collects system uids from that load alone.
     */
    private void indexPackage(String pkgName, AppInfo appInfo, boolean buildIndex) {
        int uid = appInfo.getUid();
        if (uid == -1) {
            return;
        }

        HashSet<String> pkgNames = uidPackages.get(uid);
        if (pkgNames == null) {
            pkgNames = new HashSet<String>();
            uidPackages.append(uid, pkgNames);
        }
        pkgNames.add(pkgName);
        packageUids.put(pkgName, uid);

        if (buildIndex && appInfo.isSystemApp()) {
            privilegedUids.add(uid);
        }
    }

    /**
     * Does nothing when no set exists for the uid, for example when the broadcast had no EXTRA_UID
     * and uid is -1.
     */
    private void removeFromIndex(String pkgName, int uid) {
        HashSet<String> pkgNames = uidPackages.get(uid);
        if (pkgNames != null) {
            pkgNames.remove(pkgName);
        }
    }

    /**
     * Runs under the appInfos lock and triggers the lazy full load first. The returned list is
     * new, but its AppInfo objects are the cached instances themselves.
     */
    public ArrayList<AppInfo> queryApps(AppFilter filter) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        synchronized (appInfos) {
            loadInstalledPackages();

            for (AppInfo ai : appInfos.values()) {
                if (filter.enabledOnly && !ai.enabled) {
                    continue;
                }
                if (filter.withDataOnly && !ai.hasData()) {
                    continue;
                }
                // With the defaults (includeSystem true) this check never drops anything.
                if (!filter.includeSystem && ai.isSystemApp() && (!filter.nonSystemOnly || !ai.isUpdatedSystemApp())) {
                    continue;
                }
                // Compares against this app's own package name, so the cleaner hides itself unless
                // includeSelf is set.
                if (!filter.includeSelf && ai.packageName.equals(packageName)) {
                    continue;
                }

                apps.add(ai);
            }
        }
        return apps;
    }

    /**
     * Same as queryApps with only the enabled and has-data checks; system apps and this app are
     * never excluded.
     */
    public ArrayList<AppInfo> getApps(
            boolean enabledOnly, boolean withDataOnly) {

        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        synchronized (appInfos) {
            loadInstalledPackages();
            for (AppInfo ai : appInfos.values()) {
                if (enabledOnly && !ai.enabled) {
                    continue;
                }

                if (withDataOnly && !ai.hasData()) {
                    continue;
                }

                apps.add(ai);
            }
        }

        return apps;
    }

    /**
     * Collects enabled apps with data, looks each one up again by name and calls refresh outside
     * the lock. An entry removed meanwhile yields null from getApp and is skipped.
     */
    public void refreshApps() {
        long t1 = System.currentTimeMillis();
        List<AppInfo> apps = getApps(true, true);
        if (apps != null) {
            for (AppInfo app : apps) {
                AppInfo app2 = getApp(app.getPackageName());
                if (app2 != null) {
                    app2.refresh();
                }
            }
        }
        // Clears only the local copy; the cache is untouched.
        apps.clear();

    }

    /**
     * Returns null when the package is unknown or fails either filter.
     */
    public AppInfo findApp(String pkgName, boolean enabledOnly, boolean withDataOnly) {
        synchronized (appInfos) {
            loadInstalledPackages();
            AppInfo appInfo = appInfos.get(pkgName);
            if (appInfo == null) {
                return null;
            }

            if (enabledOnly && !appInfo.enabled) {
                return null;
            }

            if (withDataOnly && !appInfo.hasData()) {
                return null;
            }

            return appInfo;
        }
    }

    public AppInfo getApp(String pkgName) {
        return findApp(pkgName, false, false);
    }

    public AppInfo getEnabledApp(String pkgName) {
        return findApp(pkgName, true, false);
    }

    /**
     * Posts delivery to the worker thread so listener code never runs on the broadcast thread or
     * inside the appInfos lock.
     */
    private void dispatchEvent(final AppEvent event) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(event);
            }
        });
    }

    private void notifyListeners(AppEvent event) {
        // Live entries are copied under the lock, and the listeners are then called on that copy
        // without the lock held.
        ArrayList<ListenerRef> refs = new ArrayList<ListenerRef>();
        synchronized (listeners) {
            int i = 0;
            while (i < this.listeners.size()) {
                ListenerRef ref = this.listeners.get(i);
                if (ref.listener.get() == null) {
                    this.listeners.remove(i);
                    // No increment here, because the removal shifts the next entry into index i.
                    continue;
                }

                refs.add(ref);
                ++i;
            }
        }

        for (ListenerRef ref : refs) {
            if (ref.muted) {
                continue;
            }

            AppEventListener listener = ref.listener.get();
            if (listener != null) {
                listener.onAppEvent(event);
            }
        }
    }

    /**
     * Tries a normal lookup first and then one that includes uninstalled packages whose data was
     * kept; returns null if both fail.
     */
    private AppInfo loadPackageInfo(String pkgName) {
        try {
            PackageInfo pi = AppManager.this.packageManager.getPackageInfo(pkgName, 0);
            return new AppInfo(AppManager.this.context, pi);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                PackageInfo pi = AppManager.this.packageManager.getPackageInfo(pkgName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return new AppInfo(AppManager.this.context, pi);
            } catch (PackageManager.NameNotFoundException e2) {
                return null;
            }
        }
    }

    private void onPackageAdded(String pkgName, int uid) {
        // Package info is fetched before taking the lock so the package-manager call does not
        // block queries.
        AppInfo ai = loadPackageInfo(pkgName);
        if (ai == null) {
            Logger.logError("AppManager", "Cannot get package info when added: " + pkgName);
            return;
        }

        synchronized (appInfos) {
            // Loads the cache first: otherwise an empty cache would receive this one entry, its
            // size would no longer be zero, and the full load would never run.
            loadInstalledPackages();
            appInfos.put(pkgName, ai);
            indexPackage(pkgName, ai, false);
        }

        dispatchEvent(PackageEvent.create(2, pkgName, uid));
    }

    private void onPackageRemoved(String pkgName, int uid) {
        synchronized (appInfos) {
            loadInstalledPackages();
            appInfos.remove(pkgName);
            removeFromIndex(pkgName, uid);
            // The optional package listener is called while appInfos is still held.
            if (packageListener != null) {
                packageListener.onPackageRemoved(pkgName);
            }
        }

        dispatchEvent(PackageEvent.create(3, pkgName, uid));
    }

    private void onPackageReplaced(String pkgName, int uid) {
        // The entry is replaced with fresh info, but the uid indexes are left unchanged.
        AppInfo ai = loadPackageInfo(pkgName);
        if (ai == null) {
            Logger.logError("AppManager", "Cannot get package info when replaced: " + pkgName);
            return;
        }

        synchronized (appInfos) {
            loadInstalledPackages();
            appInfos.put(pkgName, ai);
            if (packageListener != null) {
                // onPackageUpdated is always called before onPackageRefreshed.
                packageListener.onPackageUpdated(pkgName);
                packageListener.onPackageRefreshed(pkgName);
            }
        }

        dispatchEvent(PackageEvent.create(4, pkgName, uid));
    }

    /**
     * Only existing entries are reloaded; the cache is not loaded first, so a change that arrives
     * before any query is logged and dropped.
     */
    private void onPackageChanged(String pkgName, int uid) {
        AppInfo ai = null;
        synchronized (appInfos) {
            ai = appInfos.get(pkgName);
        }
        if (ai == null) {
            Logger.logError("AppManager", "Cannot get package info when changed: " + pkgName);
            return;
        }
        // Reloaded outside the appInfos lock, on the cached object itself.
        ai.reload();
        dispatchEvent(PackageEvent.create(5, pkgName, uid));
    }

    @TargetApi(8)
    private void onExternalAppsChanged(Context context, Intent intent) {
        String[] pkgNames = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
        int[] uids = intent.getIntArrayExtra(Intent.EXTRA_CHANGED_UID_LIST);

        // Broadcasts with a missing or empty package or uid list are logged and ignored, and no
        // event is sent.
        if (pkgNames == null || pkgNames.length == 0 || uids == null || uids.length == 0) {
            Logger.logWarning("AppManager",
                    "external apps changed, but no apps: "
                            + Arrays.toString(pkgNames) + ", uids: " + Arrays.toString(uids));
            return;
        }

        boolean available =
                Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction());
        synchronized (appInfos) {
            loadInstalledPackages();

            for (String pkgName : pkgNames) {
                // Packages that become available are reloaded and indexed. Unavailable ones keep
                // their entries but are marked disabled, so enabledOnly queries skip them until
                // they return.
                if (available) {
                    AppInfo ai = loadPackageInfo(pkgName);
                    if (ai != null) {
                        appInfos.put(pkgName, ai);
                        indexPackage(pkgName, ai, false);
                    }
                } else {
                    AppInfo ai = appInfos.get(pkgName);
                    if (ai != null) {
                        ai.enabled = false;
                    }
                }
            }
        }

        ExternalAppsEvent event = new ExternalAppsEvent();
        event.type = 6;
        event.available = available;
        event.pkgNames = pkgNames;
        event.uids = uids;
        dispatchEvent(event);
    }

    /**
     * Receives removal and replacement callbacks from inside the appInfos lock when set.
     */
    private com.fendenor.idocleaner.base.appmanager.PackageListener packageListener;
}

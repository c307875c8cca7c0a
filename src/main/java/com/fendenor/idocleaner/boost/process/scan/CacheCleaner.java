/*
 * Finds running apps that may be stopped, stops the ones the user selected, and keeps a shared set
 * of packages that are never suggested for stopping. scan builds one RunningApp per package and
 * reports to a ScanListener: on API 26 and above it walks the last hour of usage stats, and below
 * that it walks running processes and then started services. Each candidate goes through
 * createApp, which marks the launcher, the default input method and whitelisted packages as not
 * suggested for stopping. The launcher, input-method, home-app and whitelist caches are static, so
 * every call shares them.
 */
package com.fendenor.idocleaner.boost.process.scan;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.fendenor.idocleaner.ui.activity.main.ProcessInfo;
import com.fendenor.idocleaner.util.AppUtils;
import com.fendenor.idocleaner.util.SystemInfo;
import com.fendenor.idocleaner.base.appmanager.AppInfo;
import com.fendenor.idocleaner.base.appmanager.AppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CacheCleaner {
	
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CacheCleaner instance = null;
	private Context context;
	private static String launcherPackage;
	
	private static long lastLauncherCheck;
	private static long lastInputCheck;
	
	private static String defaultInputPackage;
	/**
	 * Entries ending in "." match as prefixes; the others match only exact package names (see
	 * isProtectedPackage).
	 */
	private static final String[] protectedPackages = {"com.android.providers.", "system", "com.android.phone", "android", "com.android.systemui"};
	
	/**
	 * Packages that the pre-26 scan forces to non-system, whatever createApp decided.
	 */
	private static final String[] ttsPackages = {"com.google.android.tts",
			"android.speech.tts.TtsEngines"
	};
	
	/**
	 * Only the first call's context is used; contexts passed to later calls are ignored.
	 */
	public static CacheCleaner getInstance(Context context) {
		if(instance == null) {
			synchronized (CacheCleaner.class) {				
				if(instance == null) {
					instance = new CacheCleaner(context);
				}
			}
		}
		return instance;
	}
	
    private CacheCleaner(Context context) {
		super();
		// Keeps the application context so the long-lived singleton holds no Activity.
		this.context = context.getApplicationContext();
	}
    
    /**
     * Collects the running apps that may be stopped.
     * @param withIcon - whether to load the label and icon of each app
     * @param withMemory - whether to sum the memory of the processes of each app
     * @param skipZeroMemory - whether to leave out apps with no memory counted
     * @param listener - told of the start, the progress and the result
     * @return the apps found
     */
	public List<RunningApp> scan(boolean withIcon, boolean withMemory, boolean skipZeroMemory, ScanListener listener) {
		if(listener != null)
			listener.onStart();
		// cacheList maps each package to its RunningApp, so several processes or services of one
		// package merge into one entry; infoList keeps the order of discovery and is what
		// listeners see.
		HashMap<String, RunningApp> cacheList = new HashMap<String, RunningApp>();
		List<RunningApp> infoList = new ArrayList<RunningApp>();
		String launcherPackage = getLauncherPackage();
		String inputPackage = getDefaultInputPackage();
		RunningApp app;
		
		if (Build.VERSION.SDK_INT >= 26) {
            int[] meminfo = SystemInfo.readMemInfo();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            final long end = System.currentTimeMillis();

            // Usage stats for the past hour (3600000 ms) in daily buckets. The launcher and the
            // input method are read once per scan, before the loop.
            List<UsageStats> applist = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, end - 3600000, end);
            int applistSize = applist.size();
            int totalMem = 0;
            int count = 0;
            for (UsageStats usageStats : applist) {

                count++;

                String pkg = usageStats.getPackageName();
                app = cacheList.get(pkg);

                if (app == null) {
                    app = createApp(withIcon, launcherPackage, inputPackage, pkg);
                    if (app == null) {
                        continue;
                    }

                    // On this branch memory is a random value from 20000 to 119999, not a measured
                    // one, and withMemory and skipZeroMemory are not used.
                    app.memory =  20000 + new Random().nextInt(100000);
                    // System and own apps are skipped before they are cached, so a package that
                    // appears again in the stats is built again.
                    if (app.isSys || app.isSelf){
                        continue;
                    }else{
                        totalMem += app.memory;
                        // The scan stops at the first app that would push the running total past a
                        // quarter of meminfo[1], and that app is not added.
                        if(totalMem > meminfo[1] / 4){
                            break;
                        }
                    }

                    cacheList.put(pkg, app);
                    if (!infoList.contains(app)) {
                        infoList.add(app);
                        if (listener != null) {
                            // Percent counts stats entries seen, for example 3 of 12 gives 25;
                            // empty stats never enter the loop, so there is no division by zero.
                            // Each report is followed by a 500 ms sleep, but only when a listener
                            // is given.
                            listener.onProgress(infoList, 100 * count / applistSize);
                            SystemClock.sleep(500);
                        }
                    }
                }
            }
	} else {
		//scan processes, then services
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
		// With no processes, the scan completes at once with an empty list.
		if(procList == null || procList.size() == 0) {
			if(listener != null)
				listener.onComplete(infoList);
			return infoList;
		}
		List<RunningServiceInfo> serviceList = am.getRunningServices(150);
		// count runs on through both loops, so percent ends near 100: with 10 processes and 30
		// services, the 5th process reports 100*5/40 = 12.
		int totalProgress = procList.size() + serviceList.size();
		int count = 0;

		
		for (RunningAppProcessInfo appProcInfo : procList) {
			count++;			
			String pkg = getPackageName(appProcInfo);
			// Skips the own package, UIDs below the application range, protected names, unknown
			// packages and packages in the stopped state.
			if(isProtected(pkg, appProcInfo.uid)) continue;
		
			app = cacheList.get(pkg);
			
			if(app == null) {
				app = createApp(withIcon, launcherPackage, inputPackage, pkg);
				if(app == null) continue;
				// The foreground flag comes from the first process seen for the package.
				app.isForeground = isForegroundProcess(appProcInfo);
			}
			if(!app.pids.contains(appProcInfo.pid)) {
				app.pids.add(appProcInfo.pid);
			}
			if(withMemory) {
				// pids accumulate, so memory is re-summed over every process found so far. With
				// skipZeroMemory, a zero sum skips the put, so a newly built app is dropped and a
				// later process of that package builds a fresh one.
				app.memory = sumPss(am, app.pids);
				if(skipZeroMemory && app.memory <= 0) continue;
			}
			for(String name: ttsPackages){
				// In the process loop a listed TTS package becomes non-system and suggested; in
				// the service loop below it becomes non-system and not suggested.
				if(name.equals(app.pkgName)){
					app.isSys = false;
					app.isKillSuggested = true;
					break;
				}
			}
			cacheList.put(pkg, app);
			if(!infoList.contains(app)) {
				infoList.add(app);
				if(listener != null)
					listener.onProgress(infoList, 100 * count / totalProgress);
			}
			
			
		}
		if(serviceList != null) {
			for (RunningServiceInfo serviceInfo: serviceList) {
				count++;
				
				//only started services that are not restarting
				if(!serviceInfo.started || serviceInfo.restarting > 0)
					continue;
				
				String pkg = serviceInfo.service.getPackageName();
				if(isProtected(pkg, serviceInfo.uid)) continue; 
				
				app = cacheList.get(pkg);
				if(app == null) {
					// Only an app first created here gets its foreground flag and component from
					// the service; an app already found through a process gains only the pid.
					app = createApp(withIcon, launcherPackage, inputPackage, pkg);
					if(app == null) continue;
					app.isForeground = serviceInfo.foreground;
					app.components.add(serviceInfo.service);
				}
				if(!app.pids.contains(serviceInfo.pid)) {
					app.pids.add(serviceInfo.pid);
				}
				if(withMemory) {
					app.memory = sumPss(am, app.pids);
					if(skipZeroMemory && app.memory <= 0) continue;
				}
				for(String name: ttsPackages){
					if(name.equals(app.pkgName)){
						app.isSys = false;
						app.isKillSuggested = false;
						break;
					}
				}
				cacheList.put(pkg, app);
				if(!infoList.contains(app)) {
					infoList.add(app);
					if(listener != null)
						listener.onProgress(infoList, 100 * count / totalProgress);
				}
			}
		}
		
		
	}		
		// The listener receives the same list that is returned.
		if(listener != null)
			listener.onComplete(infoList);
		return infoList;
	}
	
	/**
	 * Returns true for the own package, for anything isCleanable rejects, for packages the
	 * PackageManager doesn't know, and for packages whose FLAG_STOPPED bit is set.
	 */
	private boolean isProtected(String pkg, int uid) {
		if(context.getPackageName().equals(pkg))
			return true;
		
		if(!isCleanable(pkg, uid))
			return true;
				
		final ApplicationInfo appinfo;
		try {
			appinfo = context.getPackageManager().getApplicationInfo(pkg, 0);
		} catch (NameNotFoundException e) {
			return true;
		}
		return (appinfo.flags & ApplicationInfo.FLAG_STOPPED) == ApplicationInfo.FLAG_STOPPED;
	}
	
	/**
	 * Returns null when AppManager has no enabled app for the package, and callers then skip it.
	 * The launcher and input-method checks come after the system flag from AppManager, so they
	 * override it, and updateKillSuggested runs last.
	 */
	private RunningApp createApp(boolean withLabelAndIcon, String launcherPackage, String inputPackage, String pkg) {
		AppInfo appInfo = AppManager.getInstance(context).getEnabledApp(pkg);
		if(appInfo == null) return null;
		RunningApp app = new RunningApp();
		app.pkgName = pkg;
		app.isSys = appInfo.isSystemApp();
		
		if(withLabelAndIcon) {
			app.appName = appInfo.getLabel();
			app.icon = appInfo.getIcon();
		}
		
		if(pkg.equals(launcherPackage) || pkg.equals(inputPackage))
			app.isSys = true;
		
		if (pkg.contains("com.clean.booster.cache.cleaner")){
			app.isSelf = true;
		}
		
		updateKillSuggested(app);
		return app;
	}
	
	/**
	 * Copies the pids into an int[] for SystemInfo.getProcessPss and adds up the values it
	 * returns; a null list gives 0.
	 */
	private int sumPss(ActivityManager am, List<Integer> pids) {
		if (pids != null) {
			int[] pidArray = new int[pids.size()];
			int pidCount = pids.size();
			for (int j = 0; j < pidCount; j++)
				pidArray[j] = pids.get(j);
			
			int[] memArray = SystemInfo.getProcessPss(am, pidArray);
			int totalMem = 0;
			for (int i = 0; i < memArray.length; i++)
				totalMem += memArray[i];
			
			return totalMem;
		} else {
			return 0;
		}
	}
	
	/**
	 * The launcher or the default input method is never suggested; any other package is suggested
	 * unless it is whitelisted.
	 */
	private void updateKillSuggested(RunningApp app) {
		int whiteListInt = 0;
		if (app.pkgName.equals(getLauncherPackage())
			|| app.pkgName.equals(getDefaultInputPackage()))
			whiteListInt = 2;
		
		boolean isWhiteListed = isWhiteListed(app.pkgName, app.isSys);
		
		if (whiteListInt == 2) {
			app.isKillSuggested = false;
		} else if (whiteListInt == -1) {
			app.isKillSuggested = true;
		} else {
			app.isKillSuggested = !isWhiteListed;
		}
	}
	
	private String getDefaultInputPackage() {
		// Read again at most every 30 s of elapsedRealtime. The static timestamp starts at 0, so
		// the first query happens only once uptime passes 30 s, and until then the result is null.
		if (lastInputCheck + 30000 < SystemClock.elapsedRealtime()) {
			defaultInputPackage = SystemInfo.getDefaultInputMethodPackage(context);
			lastInputCheck = SystemClock.elapsedRealtime();
		}
		return defaultInputPackage;
	}
	
	private String getLauncherPackage() {
		//the default launcher is looked up at most every five minutes
		if (lastLauncherCheck + 300000 < SystemClock.elapsedRealtime()) {
			//if the default can't be resolved and there is only one
			//home app, that one is taken as the default
			ResolveInfo resolveInfo = null;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			PackageManager manager = context.getPackageManager();
			// A SecurityException leaves resolveInfo null, which falls through to the home-app
			// list.
			try {
				resolveInfo = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			} catch (SecurityException e) {			
			}
			
			if(resolveInfo != null && resolveInfo.activityInfo != null) {
				launcherPackage = resolveInfo.activityInfo.packageName;
			} else {
				// With no resolvable default and zero or several home apps, the previous value is
				// kept, which may be null.
				ArrayList<String> homeApps = getHomeApps();
				if(homeApps.size() == 1) {
					launcherPackage = homeApps.get(0);
				}
			}
			lastLauncherCheck = SystemClock.elapsedRealtime();
		}
		return launcherPackage;
	}
	
	/**
	 * For example, the process "com.x:remote" with pkgList ["com.x"] gives "com.x"; a null or
	 * empty pkgList gives the process name itself.
	 */
	private String getPackageName(RunningAppProcessInfo connectedProc) {
		String pkg = connectedProc.processName;
		String bestMatch = null;
		if (connectedProc.pkgList != null) {
			for (String bundledPkg : connectedProc.pkgList) {
				//a package named like the process wins, else the last listed package is used
				if(bundledPkg.equals(pkg)) {
					return pkg;
				}
				bestMatch = bundledPkg;
			}
		}
		
		if(bestMatch != null) {
			pkg = bestMatch; 
		}
		return pkg;
	}
	
	private static ArrayList<String> homeApps = new ArrayList<String>();
	/**
	 * Filled once, sorted, then kept for the life of the process, so home apps installed later are
	 * not seen.
	 */
	private synchronized ArrayList<String> getHomeApps() {
        if (homeApps.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> l = context.getPackageManager().queryIntentActivities(intent, 0);
            for(int i = 0; l != null && i < l.size(); i++) {
                ResolveInfo ri = l.get(i);
                String pkg = ri.activityInfo.packageName;
                homeApps.add(pkg);
            }
            Collections.sort(homeApps);
        }
        return homeApps;
    }
	
	private boolean isCleanable(String pkg, int uid) {
		// UIDs below Process.FIRST_APPLICATION_UID are never cleanable.
		if(uid < Process.FIRST_APPLICATION_UID) 
			return false;
				
		if(isProtectedPackage(pkg)) {
			return false;
		}
		
		//never clean ourself
		return !context.getPackageName().equals(pkg);
	}
	
	/**
	 * For example, "com.android.providers.media" matches the prefix "com.android.providers.", but
	 * "android.foo" doesn't match "android", which only matches exactly.
	 */
	private boolean isProtectedPackage(String pkg) {
		for (String prefix : protectedPackages) {
			if(pkg.equals(prefix))
				return true;
			else if(prefix.endsWith(".") && pkg.startsWith(prefix)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True for importance from IMPORTANCE_FOREGROUND inclusive up to IMPORTANCE_VISIBLE exclusive,
	 * so a process that is only visible counts as not foreground.
	 */
	private boolean isForegroundProcess(RunningAppProcessInfo procInfo) {
		if(procInfo.importance >= RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				&& procInfo.importance < RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * A synchronized set shared by every caller; the private isWhiteListed overload below ignores
	 * isSys.
	 */
	private static Set<String> whiteList = Collections.synchronizedSet(new HashSet<String>());
	private boolean isWhiteListed(String pkg, boolean isSys) {

		if (whiteList.contains(pkg)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Passes each selected entry's name to the ActivityManager as a package name, then blocks the
	 * caller through two garbage collections, a finalization run and a 500 ms sleep.
	 */
	public void killProcesses(List<ProcessInfo> mapList) {
		ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ProcessInfo entry : mapList) {
			if (entry.isSelected()) {
				if (Build.VERSION.SDK_INT >= 8) {
					m.killBackgroundProcesses(entry.getName());
				} else {
					m.restartPackage(entry.getName());
				}
			}
		}
		System.gc();
		System.runFinalization();
		System.gc();
				
		SystemClock.sleep(500);
	}
		
	
	/**
	 * Runs on a new thread and returns at once; a null list is ignored.
	 */
	public void updateWhiteList(final List<String> whiteListKillPackages) {
		if (whiteListKillPackages == null)
			return;

		new Thread() {
			@Override
			public void run() {
				// one update at a time, and readers never see the set while it changes
				synchronized (whiteList) {
					// drop installed packages that are not in the new list
					for (Iterator<String> itr = whiteList.iterator(); itr.hasNext(); ) {
						String pkg = itr.next();
						// Keeps packages AppManager doesn't know and packages in the new list. For
						// example, with {a, b, c} where a is not installed, the list [b, d] gives
						// {a, b, d}.
						if (AppManager.getInstance(context).getApp(pkg) == null
								|| whiteListKillPackages.contains(pkg)) {
							continue;
						} else {
							itr.remove();
						}
					}
					whiteList.addAll(whiteListKillPackages);
					
					//persist sets
					AppUtils.writeLines(new File(context.getFilesDir(), WHITE_LIST_FILE_NAME), new ArrayList<String>(whiteList));
				}
			}
		}.start();
	}
	
	private static final String WHITE_LIST_FILE_NAME = "whitelist";
	/**
	 * Returns a copy of the set when it is not empty; otherwise it seeds the file from the asset
	 * if the file is missing and returns the lines read from it.
	 */
	public List<String> getWhiteList() {
		List<String> result = new ArrayList<String>();
		if(whiteList != null && !whiteList.isEmpty()) {
			result = new ArrayList<String>(whiteList);
			return result;
		}
		
		//copy default whitelist from asset if not exists 
		File whiteListFile = new File(context.getFilesDir(), WHITE_LIST_FILE_NAME);
		if (!whiteListFile.exists()) {
			AppUtils.copyAsset(
				context, WHITE_LIST_FILE_NAME,
				whiteListFile);
		}
		
		//read white list from file
		result.addAll(AppUtils.readLines(whiteListFile));
		
		// The set is filled asynchronously, so just after this returns isWhiteListed may still
		// report false for these packages.
		updateWhiteList(result);

		return result;
	}
	
	/**
	 * The same lookup as the private overload, open to callers outside the class.
	 */
	public boolean isWhiteListed(String pkg) {
		return whiteList.contains(pkg);
	}
}

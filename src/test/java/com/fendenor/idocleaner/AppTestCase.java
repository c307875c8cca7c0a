/*
 * Gives every test the running Application, looper control, fake package installs and reflective
 * field access. After each test it puts app-wide static state back into a fresh-start shape: it
 * first waits for TaskExecutor's pool to go idle, then nulls singletons and replaces collections.
 * waitFor alternates fake looper time with real sleeps, so results posted from background threads
 * reach the main thread.
 */
package com.fendenor.idocleaner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;

import com.dradadex.otstudio.AliveJobScheduler;
import com.dradadex.otstudio.AliveJobService;
import com.dradadex.otstudio.ConfigManager;
import com.dradadex.otstudio.NotifyTask;
import com.fendenor.idocleaner.accessibility.automation.BoostPanel;
import com.fendenor.idocleaner.accessibility.core.AccessibilityController;
import com.fendenor.idocleaner.accessibility.core.FlowLauncher;
import com.fendenor.idocleaner.base.appmanager.AppManager;
import com.fendenor.idocleaner.base.thread.TaskExecutor;
import com.fendenor.idocleaner.util.PrefsStore;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;

import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Shared helpers: packages with usage installed through Robolectric's shadows, waiting on the
 * main looper for work that background threads post, and clearing the app's singletons after
 * each test (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper for this much (fake) time. */
    protected static void advance(long millis) {
        // idleFor moves the looper's fake clock forward and runs every message due within that
        // time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, 50 ms of its clock a turn, until the condition holds, giving
     * background threads real time.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 15 s deadline is real time, while each turn moves the looper clock 50 ms. A result
        // posted with a 300 ms delay therefore needs about six turns after the background thread
        // posts it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so one met on the last turn still
            // passes. fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep lets background threads run between turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Installs a package and sends PACKAGE_ADDED, as the system does; used in the last hour when
     * withUsage.
     */
    protected static PackageInfo install(String pkg, String label, boolean system, boolean withUsage) {
        PackageInfo info = packageInfo(pkg, label, system);
        shadowOf(app().getPackageManager()).installPackage(info);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // Idling runs the broadcast receivers now, so the app's caches see the package before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        if (withUsage) {
            // Usage spans the last ten minutes (600000 ms), with the last use one second ago.
            long now = System.currentTimeMillis();
            UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
            shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                            .setFirstTimeStamp(now - 600000).setLastTimeStamp(now - 1000)
                            .setLastTimeUsed(now - 1000).build());
        }
        return info;
    }

    protected static PackageInfo packageInfo(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The remainder lies between -4999 and 4999, so uids fall in 10000..14999; a hashCode of
        // -7 gives 10007. Two packages can share a uid.
        info.applicationInfo.uid = 10000 + Math.abs(pkg.hashCode() % 5000);
        info.applicationInfo.enabled = true;
        info.applicationInfo.dataDir = "/data/data/" + pkg;
        // Either FLAG_SYSTEM alone or no flags at all.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        return info;
    }

    /** A tap: a MaterialRippleLayout hands its click listener to its child. */
    protected static void tap(View view) {
        if (view instanceof MaterialRippleLayout) {
            view = ((MaterialRippleLayout) view).getChildAt(0);
        }
        view.performClick();
        // Idle so that anything the click posts has run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared by that exact class. setField and getField
        // therefore throw a RuntimeException when the field is inherited.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static void setStatic(Class<?> type, String name, Object value) {
        try {
            field(type, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void setField(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static Object getField(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void resetSingletons() throws Exception {
        // newCachedThreadPool returns a ThreadPoolExecutor, so the cast holds. Waiting until no
        // task is active, for at most 15 s, keeps a late background task from writing into freshly
        // cleared singletons.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) getField(TaskExecutor.getInstance(), "executor");
        long end = System.currentTimeMillis() + 15000;
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The launcher is stopped before its instance is dropped.
        FlowLauncher.getInstance().stop();
        setStatic(AppManager.class, "instance", null);
        setStatic(CacheCleaner.class, "instance", null);
        // Collections get new empty values and the check timestamps go back to 0.
        setStatic(CacheCleaner.class, "whiteList", Collections.synchronizedSet(new HashSet<String>()));
        setStatic(CacheCleaner.class, "homeApps", new ArrayList<String>());
        setStatic(CacheCleaner.class, "lastLauncherCheck", 0L);
        setStatic(CacheCleaner.class, "lastInputCheck", 0L);
        setStatic(FlowLauncher.class, "instance", null);
        setStatic(AccessibilityController.class, "instance", null);
        setStatic(AliveJobScheduler.class, "instance", null);
        setStatic(AliveJobService.class, "runningService", null);
        setStatic(PrefsStore.class, "prefs", null);
        setStatic(ConfigManager.class, "config", null);
        // A test starts with no days, hours or messages until it applies a config.
        setStatic(NotifyTask.class, "days", new JSONArray());
        setStatic(NotifyTask.class, "hours", new JSONArray());
        setStatic(NotifyTask.class, "messages", new JSONArray());
        setStatic(BoostPanel.class, "scanIndex", -1);
        // nineoldandroids keeps its frame handler and animator lists per thread
        for (String name : new String[]{"sAnimationHandler", "sAnimations", "sPendingAnimations",
                "sDelayedAnims", "sEndingAnims", "sReadyAnims"}) {
            ((ThreadLocal<?>) field(ValueAnimator.class, name).get(null)).remove();
        }
    }
}

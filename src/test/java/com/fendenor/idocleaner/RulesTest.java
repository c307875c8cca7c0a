/*
 * Checks the rules beneath the screens with fixed inputs and no screen. readMemInfo is compared
 * with /proc/meminfo read directly. AppManager's filter is changed one flag at a time over
 * packages with different flags. The private isCleanable method is reached by reflection. Build
 * fields are overwritten and then restored in finally blocks. ProcessComparator is run over
 * extreme memory values.
 */
package com.fendenor.idocleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.fendenor.idocleaner.base.appmanager.AppInfo;
import com.fendenor.idocleaner.base.appmanager.AppManager;
import com.fendenor.idocleaner.ui.activity.main.ProcessComparator;
import com.fendenor.idocleaner.ui.activity.main.ProcessInfo;
import com.fendenor.idocleaner.util.AppUtils;
import com.fendenor.idocleaner.util.SystemInfo;
import com.fendenor.idocleaner.util.TextParser;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules beneath the screens: memory figures, app queries, protected packages, devices, row order. */
public class RulesTest extends AppTestCase {

    @Test
    public void memInfoIsFreePlusCachedAndTotalInKb() throws Exception {
        // Per the assertions, element 0 is free plus cached memory and element 1 is total memory,
        // both in KB.
        int[] memInfo = SystemInfo.readMemInfo();
        long total = 0;
        long freeAndCached = 0;
        // Robolectric runs on the JVM, so this reads the meminfo of the machine running the test,
        // and the test needs a Linux host.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            // A line such as "MemTotal:   1234 kB" splits into the label, the number in KB and the
            // unit.
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals("MemTotal:")) {
                total = Long.parseLong(fields[1]);
            } else if (fields[0].equals("MemFree:") || fields[0].equals("Cached:")) {
                freeAndCached += Long.parseLong(fields[1]);
            }
        }
        assertEquals(total, memInfo[1]);
        // free and cached memory move between the two reads: within 1/16 of the total
        assertTrue(Math.abs(freeAndCached - memInfo[0]) < total / 16);

        // Per these cases, parseLeadingInt takes the first run of digits, ignores a leading minus
        // sign ("x -12" gives 12), and returns the given default, 7 here, when there are no
        // digits.
        assertEquals(1234, TextParser.parseLeadingInt("MemTotal:     1234 kB", 7));
        assertEquals(12, TextParser.parseLeadingInt("x -12", 7));
        assertEquals(7, TextParser.parseLeadingInt("no digits", 7));
    }

    /**
     * The names are sorted so the assertions do not depend on the order queryApps returns.
     */
    static List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<String>();
        for (AppInfo app : apps) {
            names.add(app.getPackageName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void queryAppsFiltersDisabledSystemAndOwnPackages() {
        install("com.example.user", "User", false, false);
        install("com.example.system", "System", true, false);
        // This app is both a system app and an updated system app, which lets the filter tell the
        // two system flags apart.
        PackageInfo updated = packageInfo("com.example.updated", "Updated", true);
        updated.applicationInfo.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        shadowOf(app().getPackageManager()).installPackage(updated);
        PackageInfo disabled = packageInfo("com.example.disabled", "Disabled", false);
        disabled.applicationInfo.enabled = false;
        // A null dataDir is what withDataOnly tests against, further down.
        disabled.applicationInfo.dataDir = null;
        shadowOf(app().getPackageManager()).installPackage(disabled);
        // Clearing the singleton makes getInstance build a fresh manager over the packages
        // installed above.
        setStatic(AppManager.class, "instance", null);
        AppManager manager = AppManager.getInstance(app());

        // Per the first assertion, the default filter keeps system, updated and user apps, and
        // leaves out the disabled app and the app itself.
        AppManager.AppFilter filter = new AppManager.AppFilter();
        assertEquals(Arrays.asList("com.example.system", "com.example.updated", "com.example.user"),
                names(manager.queryApps(filter)));
        // With includeSystem off, the plain system app drops out, but the updated system app
        // stays.
        filter.includeSystem = false;
        assertEquals(Arrays.asList("com.example.updated", "com.example.user"), names(manager.queryApps(filter)));
        // With nonSystemOnly also off, the updated system app drops out too, leaving only the user
        // app.
        filter.nonSystemOnly = false;
        assertEquals(Arrays.asList("com.example.user"), names(manager.queryApps(filter)));
        // Allowing disabled apps and the app itself brings in those two packages.
        filter.enabledOnly = false;
        filter.includeSelf = true;
        assertEquals(Arrays.asList("com.example.disabled", "com.example.user", "com.fendenor.idocleaner"),
                names(manager.queryApps(filter)));
        // The disabled app has no data directory, so withDataOnly removes it again.
        filter.withDataOnly = true;
        assertFalse(names(manager.queryApps(filter)).contains("com.example.disabled"));
    }

    @Test
    public void systemAndOwnPackagesAreNeverCleanable() throws Exception {
        CacheCleaner cleaner = CacheCleaner.getInstance(app());
        // isCleanable takes a package name and a uid, and it is private, so it is reached by
        // reflection.
        Method cleanable = CacheCleaner.class.getDeclaredMethod("isCleanable", String.class, int.class);
        cleanable.setAccessible(true);
        // 10050 lies in the application uid range, while 1000 is the system uid, which is refused
        // even for an ordinary package name.
        assertTrue((Boolean) cleanable.invoke(cleaner, "com.example.user", 10050));
        assertFalse((Boolean) cleanable.invoke(cleaner, "com.example.user", 1000));
        assertFalse((Boolean) cleanable.invoke(cleaner, "com.android.providers.media", 10050));
        // The exact name "android" is refused, but "android.example" passes, so the check is not a
        // bare prefix match on "android".
        assertFalse((Boolean) cleanable.invoke(cleaner, "android", 10050));
        assertTrue((Boolean) cleanable.invoke(cleaner, "android.example", 10050));
        assertFalse((Boolean) cleanable.invoke(cleaner, "com.android.systemui", 10050));
        assertFalse((Boolean) cleanable.invoke(cleaner, app().getPackageName(), 10050));
    }

    @Test
    public void onlyListedBrandsPassOnTheBannedSdkVersions() {
        // The unchanged Robolectric build already counts as an excluded device.
        assertTrue(AppUtils.isExcludedDevice());
        int sdk = Build.VERSION.SDK_INT;
        String brand = Build.BRAND;
        try {
            // On SDK 22, "Samsung" is excluded but "nokia" is not. On SDK 23, "nokia" is excluded
            // as well.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "Samsung");
            assertTrue(AppUtils.isExcludedDevice());
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "nokia");
            assertFalse(AppUtils.isExcludedDevice());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
            assertTrue(AppUtils.isExcludedDevice());
        } finally {
            // Build fields are static and shared by later tests, so they are always restored, even
            // after a failed assertion.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void whitelistedRowsComeFirstThenTheLargest() {
        // As the other tests use them, the arguments are the name, the memory in KB, whether the
        // row is whitelisted and whether it is selected. The MAX_VALUE and MIN_VALUE rows would
        // overflow an int difference, so the expected order holds only if the comparator compares
        // without subtracting.
        List<ProcessInfo> rows = new ArrayList<ProcessInfo>(Arrays.asList(
                new ProcessInfo("small", 100, false, true),
                new ProcessInfo("big", Integer.MAX_VALUE, false, true),
                new ProcessInfo("listed", 50, true, false),
                new ProcessInfo("negative", Integer.MIN_VALUE, false, true)));
        Collections.sort(rows, new ProcessComparator());
        List<String> order = new ArrayList<String>();
        for (ProcessInfo row : rows) {
            order.add(row.getName());
        }
        assertEquals(Arrays.asList("listed", "big", "small", "negative"), order);
        // Two rows that are both not whitelisted and have the same memory compare as equal,
        // whatever their names or selection.
        assertEquals(0, new ProcessComparator().compare(rows.get(2), new ProcessInfo("other", 100, false, false)));
    }
}

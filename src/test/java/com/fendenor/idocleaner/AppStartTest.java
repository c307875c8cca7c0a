/*
 * Checks what the application sets up at start and how AppManager's cached app list follows
 * package broadcasts. Each step changes the shadow PackageManager, sends the broadcast the system
 * would, then polls the cache with waitFor, because the cache changes only when a broadcast is
 * handled.
 */
package com.fendenor.idocleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fendenor.idocleaner.base.CleanerApplication;
import com.fendenor.idocleaner.base.appmanager.AppManager;
import com.fendenor.idocleaner.ui.activity.main.ThemeColors;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;

import org.junit.Test;

/** App start and package changes. */
public class AppStartTest extends AppTestCase {

    @Test
    public void startAppliesThemeLoadsWhitelistAndListensToPackages() {
        // Start makes the running Application the CleanerApplication singleton.
        assertSame(app(), CleanerApplication.getInstance());
        // Start leaves the blue background and pass icon in ThemeColors.
        assertEquals(R.color.color_bg_blue, ThemeColors.backgroundColor);
        assertEquals(R.mipmap.pass_press_blue, ThemeColors.passIcon);
        // The default whitelist loads in the background, so it is polled.
        waitFor("the default whitelist", () -> CacheCleaner.getInstance(app()).isWhiteListed("com.android.vending"));

        AppManager manager = AppManager.getInstance(app());
        // The cache is filled first, so the null lookup below shows the new package is not yet in
        // it.
        manager.queryApps(new AppManager.AppFilter());
        shadowOf(app().getPackageManager()).installPackage(packageInfo("com.example.notes", "Notes", false));
        // Installing through the shadow alone does not reach the cache; only the broadcast below
        // adds the entry.
        assertNull(manager.getApp("com.example.notes"));
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.notes"));
        waitFor("the added package", () -> manager.getApp("com.example.notes") != null);
    }

    @Test
    public void packageBroadcastsUpdateTheCache() {
        install("com.example.mail", "Mail", false, false);
        install("com.example.maps", "Maps", false, false);
        AppManager manager = AppManager.getInstance(app());
        assertTrue(manager.getEnabledApp("com.example.mail").enabled);

        // an update's REMOVED with EXTRA_REPLACING is skipped; REPLACED reloads the entry
        Intent removing = packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail");
        removing.putExtra(Intent.EXTRA_REPLACING, true);
        app().sendBroadcast(removing);
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REPLACED, "com.example.mail"));
        waitFor("the replaced package", () -> manager.getApp("com.example.mail") != null);

        // Disabling alone changes nothing cached; the CHANGED broadcast makes getEnabledApp drop
        // the app.
        app().getPackageManager().setApplicationEnabledSetting("com.example.mail",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_CHANGED, "com.example.mail"));
        waitFor("the disabled package", () -> manager.getEnabledApp("com.example.mail") == null);

        Intent unavailable = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        unavailable.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[]{"com.example.maps"});
        // Unavailable external apps leave getEnabledApp but stay known to getApp.
        unavailable.putExtra(Intent.EXTRA_CHANGED_UID_LIST, new int[]{10001});
        app().sendBroadcast(unavailable);
        waitFor("the unavailable package", () -> manager.getEnabledApp("com.example.maps") == null);
        assertNotNull(manager.getApp("com.example.maps"));

        // The package is deleted first, so the REMOVED broadcast, sent without EXTRA_REPLACING,
        // drops it from getApp as well.
        shadowOf(app().getPackageManager()).deletePackage("com.example.maps");
        app().sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps"));
        waitFor("the removed package", () -> manager.getApp("com.example.maps") == null);
    }

    static Intent packageIntent(String action, String pkg) {
        // The package name travels in the data URI, for example package:com.example.mail.
        return new Intent(action, Uri.parse("package:" + pkg));
    }
}

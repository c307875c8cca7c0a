/*
 * Drives the one-tap boost on a scanned main screen with the accessibility guide declined, then
 * follows the result through the result screen and a quick relaunch. A second case boosts when the
 * only app with usage is whitelisted and expects just a tip. Kills are observed through the shadow
 * ActivityManager, and screen changes through the next started activity.
 */
package com.fendenor.idocleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fendenor.idocleaner.ui.activity.main.MainActivity;
import com.fendenor.idocleaner.ui.activity.main.ProcessInfo;
import com.fendenor.idocleaner.ui.activity.result.BoostReslutAdmobActivity;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The one-tap boost without the accessibility service, and its guide dialog's cancel. */
public class BoostTest extends AppTestCase {

    /** Taps boost and declines the accessibility guide, which cleans at once. */
    public static void boostDecliningTheGuide(MainActivity activity) {
        // Clicking the ripple view starts the boost. 10 ms of looper time lets the guide dialog
        // appear, and its message confirms that the latest dialog is the guide.
        activity.findViewById(R.id.buttonPushToPassRippleView).performClick();
        advance(10);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.accessibility_guide_message),
                ((TextView) guide.findViewById(R.id.dialog_message)).getText().toString());
        guide.findViewById(R.id.dialog_cancel).performClick();
    }

    @Test
    public void boostKillsTheSelectedAppsThenShowsTheResultAndReopeningShowsItAgain() {
        MainActivity activity = MainScanTest.scannedMainActivity();
        List<ProcessInfo> rows = MainScanTest.rows(activity);
        // The MB of the selected rows is what the result must report.
        int freedMb = MainScanTest.selectedMb(rows);
        boostDecliningTheGuide(activity);
        // Back during the boost asks for confirmation; the dialog is left open and the boost
        // carries on.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.dialog_boosting_confirm),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the package of the last background kill, which must be the second or
        // third row.
        waitFor("the kill", () -> shadowOf(am).getBackgroundPackage() != null);
        String killed = shadowOf(am).getBackgroundPackage();
        assertTrue(killed.equals(rows.get(1).getName()) || killed.equals(rows.get(2).getName()));
        waitFor("the result texts", () -> MainScanTest.text(activity, R.id.boost_size).length() > 0);
        // The percent text is read now, before the activity finishes, and is later matched against
        // the extra that is sent on.
        String percentShown = MainScanTest.text(activity, R.id.boost_percent);
        assertEquals(activity.getString(R.string.success_clean_up_memory, freedMb),
                MainScanTest.text(activity, R.id.boost_size));

        waitFor("the result screen", activity::isFinishing);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostReslutAdmobActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(freedMb, result.getIntExtra("boost_memory_size", -1));
        int percent = result.getIntExtra("boost_memory_percent", -1);
        assertEquals(activity.getString(R.string.accelerate_success, percent), percentShown);

        // the result screen keeps the figures; a relaunch within five minutes goes back to it
        Robolectric.buildActivity(BoostReslutAdmobActivity.class, result).setup();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent last = shadowOf(again).getNextStartedActivity();
        assertEquals(BoostReslutAdmobActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(freedMb, last.getIntExtra("boost_memory_size", -1));
        assertEquals(percent, last.getIntExtra("boost_memory_percent", -1));
        assertTrue(again.isFinishing());
    }

    @Test
    public void boostWithNothingToFreeShowsTheCleanTip() {
        // com.android.vending is on the default whitelist, so once the whitelist has loaded, its
        // usage yields nothing to free.
        install("com.android.vending", "Store", false, true);
        waitFor("the default whitelist", () -> CacheCleaner.getInstance(app()).isWhiteListed("com.android.vending"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(300);
        // An enabled boost button marks the end of the scan.
        waitFor("the scan", () -> activity.findViewById(R.id.buttonPushToPassRippleView).isEnabled());
        boostDecliningTheGuide(activity);
        assertEquals(activity.getString(R.string.clean_tips), ShadowToast.getTextOfLatestToast());
        // Six seconds later the screen is still open, so no result screen replaced it.
        advance(6000);
        assertFalse(activity.isFinishing());
    }
}

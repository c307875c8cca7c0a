/*
 * Follows the splash screen from launch to MainActivity. It checks the themed background and name,
 * the native ad placed in the splash container, the one-second countdown on the skip view, and the
 * three other ways out: a tap on skip, a failed ad load, and an end that falls due while the
 * activity is paused. The assertMainStarted helper holds the shared check on the start and the
 * finish. noNetwork makes the ad request fail.
 */
package com.fendenor.idocleaner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendenor.idocleaner.AppTestCase;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.ui.activity.main.ADMOBSplashActivity;
import com.fendenor.idocleaner.ui.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The splash, its ad, its countdown and the ways on to the main screen. */
public class SplashTest extends AppTestCase {

    /**
     * Pops the next started intent, so it must be the first start the splash made since the last
     * read.
     */
    static void assertMainStarted(ADMOBSplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    static void noNetwork() {
        // With no active network, AdLoader.errorFor returns ERROR_CODE_NETWORK_ERROR, so the
        // splash ad load fails instead of arriving.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void splashShowsTheThemedNameAndAdThenCountsDownToMain() {
        ADMOBSplashActivity splash = Robolectric.buildActivity(ADMOBSplashActivity.class).setup().get();
        // The holder background must be a ColorDrawable; any other drawable makes the cast throw.
        assertEquals(splash.getColor(R.color.color_bg_blue),
                ((ColorDrawable) splash.findViewById(R.id.splash_holder).getBackground()).getColor());
        assertEquals(splash.getString(R.string.app_name),
                ((TextView) splash.findViewById(R.id.app_name_tv)).getText().toString());
        // The ad answers through a posted runnable, so 10 ms is enough to put one ad view, with
        // its body and headline, into the container.
        advance(10);
        ViewGroup container = splash.findViewById(R.id.splash_container);
        assertEquals(1, container.getChildCount());
        assertEquals("This is a test ad.", ((TextView) container.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Test ad", ((TextView) container.findViewById(R.id.ad_headline)).getText().toString());

        TextView skip = splash.findViewById(R.id.skip_view);
        // Each second the skip text counts down from 4 to 0 with click_to_skip. After 5000 ms it
        // reads 0 and nothing has started yet; MainActivity starts at 6000 ms.
        for (int left = 4; left >= 0; left--) {
            advance(1000);
            assertEquals(splash.getString(R.string.click_to_skip, left), skip.getText().toString());
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
        advance(1000);
        assertMainStarted(splash);
    }

    @Test
    public void skipOrAnAdFailureLeadsToMain() {
        // A tap on skip starts MainActivity at once, with no time advanced.
        ADMOBSplashActivity skipped = Robolectric.buildActivity(ADMOBSplashActivity.class).setup().get();
        tap(skipped.findViewById(R.id.skip_view));
        assertMainStarted(skipped);

        // noNetwork runs before the second splash is built, so its ad request sees no connection;
        // after 10 ms the container is still empty and the splash has moved on.
        noNetwork();
        ADMOBSplashActivity failed = Robolectric.buildActivity(ADMOBSplashActivity.class).setup().get();
        advance(10);
        assertEquals(0, ((ViewGroup) failed.findViewById(R.id.splash_container)).getChildCount());
        assertMainStarted(failed);
    }

    @Test
    public void anEndWhilePausedWaitsForTheResume() {
        // Paused right after setup. The 7000 ms advance runs past the 6000 ms the countdown takes,
        // yet no start happens until the resume.
        ActivityController<ADMOBSplashActivity> controller =
                Robolectric.buildActivity(ADMOBSplashActivity.class).setup().pause();
        advance(7000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        assertMainStarted(controller.get());
    }
}

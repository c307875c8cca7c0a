/*
 * Drives the boost result screens under Robolectric. Each test builds a result activity from an
 * intent carrying fixed memory figures, lets time pass with the inherited advance helper, and
 * checks formatted texts, star images, preferences and the next started intent. The interstitial
 * ad held by CleanerApplication and the rate-prompt visit count in PrefsStore carry over from one
 * step to the next, so the steps inside a test must keep their order. The static helpers build
 * that intent and read views, so every text is compared with its string resource formatted with
 * the same numbers.
 */
package com.fendenor.idocleaner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendenor.idocleaner.AppTestCase;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.base.CleanerApplication;
import com.fendenor.idocleaner.ui.activity.main.MainActivity;
import com.fendenor.idocleaner.ui.activity.result.BoostReslutAdmobActivity;
import com.fendenor.idocleaner.ui.activity.result.BoostResultActivity;
import com.fendenor.idocleaner.ui.activity.result.BoostResultAdActivity;
import com.fendenor.idocleaner.ui.activity.setting.SettingActivity;
import com.fendenor.idocleaner.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The result screens, the rate prompt and the ads on them. */
public class ResultScreensTest extends AppTestCase {

    /**
     * Carries a size of 300 and a percent of 20. The tests look for exactly these numbers, for
     * example success_clean_up_memory_size formatted with 300, or the application counter reading
     * 300.
     */
    static Intent figures(Class<?> screen) {
        Intent intent = new Intent(app(), screen);
        intent.putExtra("boost_memory_size", 300);
        intent.putExtra("boost_memory_percent", 20);
        return intent;
    }

    /**
     * Casts the view to TextView, so an id that names another kind of view throws
     * ClassCastException rather than failing an assertion.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asks Robolectric's drawable shadow which resource the image was created from, so a star's
     * state can be checked as the selected or normal mipmap id.
     */
    static int imageRes(android.app.Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Pops one intent from the shadow's queue of started activities, so calls must come in the
     * same order as the starts.
     */
    static void assertStarted(android.app.Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen went back to MainActivity for a manual boost and closed. */
    static void assertManualBoostStarted(android.app.Activity from) {
        // This also pops one queued intent, so no other start may be left unread ahead of the
        // manual boost.
        Intent manual = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), manual.getComponent().getClassName());
        assertTrue(manual.getBooleanExtra("boost_manual", false));
        assertTrue(from.isFinishing());
    }

    @Test
    public void resultScreenShowsTheFiguresTheRatePromptAndTheAdThenLeadsOn() {
        // Registers a resolver for exactly this market URI built from the app's own package, so
        // the five-star click starts an activity that the shadow records; its data is compared
        // later.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app().getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Details";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, store);
        // The interstitial is loaded through a posted runnable, so the 10 ms advance lets it
        // arrive before the screen opens.
        CleanerApplication.getInstance().initInterstitialAd();
        advance(10);
        assertNotNull(CleanerApplication.getInstance().getInterstitialAd());

        BoostReslutAdmobActivity result = Robolectric.buildActivity(BoostReslutAdmobActivity.class,
                figures(BoostReslutAdmobActivity.class)).setup().get();
        assertEquals(result.getString(R.string.success_clean_up_memory_size, 300), text(result, R.id.boost_size_ad));
        // The counter reads 300 after one screen, the same size the intent carried.
        assertEquals(300, CleanerApplication.getInstance().getCounter());
        // the interstitial was shown, which uses it up
        assertNull(CleanerApplication.getInstance().getInterstitialAd());

        // The rate field shows only after about a second, so it is checked after a 1000 ms
        // advance.
        advance(1000);
        assertEquals(View.VISIBLE, result.findViewById(R.id.rate_star_field).getVisibility());
        // waitFor repeats the check until the rate image has a drawable, because that image is set
        // asynchronously.
        waitFor("the rate image", () -> ((ImageView) result.findViewById(R.id.rate_us_gif)).getDrawable() != null);
        ViewGroup ad = result.findViewById(R.id.fl_adplaceholder);
        assertEquals("Test ad", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());

        // A bare ACTION_DOWN at (5, 5) on star 3, with no click, must be enough to light stars up
        // to 3 and leave star 4 normal.
        long now = SystemClock.uptimeMillis();
        result.findViewById(R.id.rate_us_star_3).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(R.mipmap.ic_star_selected, imageRes(result, R.id.rate_us_star_3));
        assertEquals(R.mipmap.ic_star_normal, imageRes(result, R.id.rate_us_star_4));
        // Clicking star 5 opens the market page registered above and hides the whole rate field.
        result.findViewById(R.id.rate_us_star_5).performClick();
        assertEquals(market.getData(), shadowOf(result).getNextStartedActivity().getData());
        assertEquals(View.GONE, result.findViewById(R.id.rate_star_field).getVisibility());

        tap(result.findViewById(R.id.btn_setting));
        assertStarted(result, SettingActivity.class);
        tap(result.findViewById(R.id.btn_back));
        assertManualBoostStarted(result);
    }

    @Test
    public void aPreloadedAdShowsAtOnce() {
        // The second result ad is loaded before the screen exists and given 10 ms to arrive, so
        // the placeholder already holds one view after setup, with no further advance.
        CleanerApplication.getInstance().loadSecondResultAd();
        advance(10);
        BoostReslutAdmobActivity result = Robolectric.buildActivity(BoostReslutAdmobActivity.class,
                figures(BoostReslutAdmobActivity.class)).setup().get();
        ViewGroup ad = result.findViewById(R.id.fl_adplaceholder);
        assertEquals(1, ad.getChildCount());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.ad_call_to_action)).getText().toString());
    }

    @Test
    public void ratePromptShowsAgainFromTheFourthVisit() {
        // Each row holds the stored visit count, whether the prompt should show (1) or not (0),
        // and the count expected afterwards. A count of 3 hides the prompt and becomes 4; a count
        // of 4 shows it and stays 4.
        for (int[] visit : new int[][]{{3, 0, 4}, {4, 1, 4}}) {
            PrefsStore.setRateUsBoostCount(app(), visit[0]);
            BoostReslutAdmobActivity result = Robolectric.buildActivity(BoostReslutAdmobActivity.class,
                    figures(BoostReslutAdmobActivity.class)).setup().get();
            advance(1000);
            assertEquals(visit[1] == 1 ? View.VISIBLE : View.GONE,
                    result.findViewById(R.id.rate_star_field).getVisibility());
            assertEquals(visit[2], PrefsStore.getRateUsBoostCount(app()));
        }
    }

    @Test
    public void returningWithinEightSecondsOfRatingKeepsThePromptLaterEndsIt() {
        // The controller is kept so the same activity can be paused and resumed after the rating
        // click.
        ActivityController<BoostReslutAdmobActivity> controller = Robolectric.buildActivity(
                BoostReslutAdmobActivity.class, figures(BoostReslutAdmobActivity.class)).setup();
        // The count is set after setup and is cleared to 0 by the five-star click, which shows the
        // rating resets it.
        PrefsStore.setRateUsBoostCount(app(), 2);
        controller.get().findViewById(R.id.rate_us_star_5).performClick();
        assertEquals(0, PrefsStore.getRateUsBoostCount(app()));
        // A resume right after rating leaves isNeedRateUs true.
        controller.pause().resume();
        assertTrue(PrefsStore.isNeedRateUs(app()));
        // Moving rateClickTime 9000 ms into the past makes the next resume clear isNeedRateUs.
        setField(controller.get(), "rateClickTime", System.currentTimeMillis() - 9000);
        controller.pause().resume();
        assertFalse(PrefsStore.isNeedRateUs(app()));
    }

    @Test
    public void adsExpireFiveMinutesAfterTheLastBoost() {
        CleanerApplication application = CleanerApplication.getInstance();
        // With no last ad time set on a fresh application, ads count as expired. A boost 4 minutes
        // ago is still fresh and one 5 minutes 1 second ago is expired, so the limit lies between
        // 240000 and 301000 ms.
        assertTrue(application.isAdExpired());
        application.setLastAdTime(System.currentTimeMillis() - 4 * 60 * 1000);
        assertFalse(application.isAdExpired());
        application.setLastAdTime(System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
        assertTrue(application.isAdExpired());
    }

    @Test
    public void interimResultPassesItsFiguresOnAfterTwoSeconds() {
        BoostResultActivity interim = Robolectric.buildActivity(BoostResultActivity.class,
                figures(BoostResultActivity.class)).setup().get();
        // Nothing is started at setup; the hand-off to the next screen waits for its timer.
        assertNull(shadowOf(interim).getNextStartedActivity());
        assertEquals(interim.getString(R.string.accelerate_success, 20), text(interim, R.id.boost_percent));
        assertEquals(interim.getString(R.string.success_clean_up_memory, 300), text(interim, R.id.boost_size));
        // The settings start is popped here, so the intent read after the 2000 ms advance is the
        // timer's.
        interim.findViewById(R.id.btn_setting).performClick();
        assertStarted(interim, SettingActivity.class);
        // After two seconds the interim screen passes the same 300 and 20 on to the Admob result
        // screen and finishes.
        advance(2000);
        Intent next = shadowOf(interim).getNextStartedActivity();
        assertEquals(BoostReslutAdmobActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(300, next.getIntExtra("boost_memory_size", 0));
        assertEquals(20, next.getIntExtra("boost_memory_percent", 0));
        assertTrue(interim.isFinishing());
    }

    @Test
    public void adResultScreenShowsFiguresAnAdSheetAndBoostsAgain() {
        BoostResultAdActivity screen = Robolectric.buildActivity(BoostResultAdActivity.class,
                figures(BoostResultAdActivity.class)).setup().get();
        assertEquals(screen.getString(R.string.accelerate_success, 20), text(screen, R.id.boost_percent_ad));
        assertEquals(screen.getString(R.string.success_clean_up_memory, 300), text(screen, R.id.boost_size_ad));
        ViewGroup root = screen.findViewById(R.id.rl);
        // The sheet is checked only as a ListView that is the last child of the rl layout.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof android.widget.ListView);
        tap(screen.findViewById(R.id.btn_setting));
        assertStarted(screen, SettingActivity.class);
        // Boost again takes the same route as the back button on the Admob screen: MainActivity
        // with boost_manual set, then finish.
        tap(screen.findViewById(R.id.boost_again_btn));
        assertManualBoostStarted(screen);
    }
}

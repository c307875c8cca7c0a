/*
 * Drives the main screen under Robolectric through a scan, then checks the rows, the totals, row
 * toggles, the back key and the gift ad. scannedMainActivity installs apps and waits for the
 * default whitelist. It then builds the activity and waits until the boost button is enabled,
 * which the tests treat as the end of the scan. rows reads the activity's private list by
 * reflection, so assertions see the same objects the adapter binds and the clicks change.
 * selectedMb repeats the screen's total from those rows, and other test classes reuse all three
 * helpers.
 */
package com.fendenor.idocleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fendenor.idocleaner.ui.activity.main.MainActivity;
import com.fendenor.idocleaner.ui.activity.main.ProcessInfo;
import com.fendenor.idocleaner.boost.process.scan.CacheCleaner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The scan, row toggles, the back key and the gift ad on the main screen. */
public class MainScanTest extends AppTestCase {

    /** Installs three apps with usage (one whitelisted) and one system app, then scans. */
    public static MainActivity scannedMainActivity() {
        install("com.example.alpha", "Alpha", false, true);
        install("com.example.beta", "Beta", false, true);
        install("com.android.vending", "Store", false, true);
        // The third argument marks this package as a system app, and the scan leaves it out, so
        // the tests expect three rows and not four.
        install("com.example.system", "System", true, true);
        // The store package counts as whitelisted only once the cleaner's default whitelist is
        // loaded, so the activity is built after this wait to make row 0 come out whitelisted.
        waitFor("the default whitelist", () -> CacheCleaner.getInstance(app()).isWhiteListed("com.android.vending"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(300);
        // The boost button is enabled only once the scan has finished, so its state is the
        // end-of-scan signal here and in the other tests.
        waitFor("the scan", () -> activity.findViewById(R.id.buttonPushToPassRippleView).isEnabled());
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static List<ProcessInfo> rows(MainActivity activity) {
        // getField returns Object, hence the unchecked cast. This is the activity's own list, so a
        // toggle made through a row view shows up in these objects.
        return (List<ProcessInfo>) getField(activity, "runningProcessList");
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out on a 480 x 800 screen. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Memory is held in KB. Selected rows are summed first and divided once, with truncation: for
     * example, 300000 KB plus 200000 KB gives 500000 / 1024 = 488 MB.
     */
    public static int selectedMb(List<ProcessInfo> rows) {
        int total = 0;
        for (ProcessInfo row : rows) {
            total += row.isSelected() ? row.getMemory() : 0;
        }
        return total / 1024;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scanListsNonSystemAppsWithTheWhitelistedOneUnselectedFirst() {
        MainActivity activity = scannedMainActivity();
        List<ProcessInfo> rows = rows(activity);
        // Alpha, Beta and the store app remain; the system app is dropped.
        assertEquals(3, rows.size());
        // The whitelisted row sorts first and starts unselected.
        assertEquals("com.android.vending", rows.get(0).getName());
        assertTrue(rows.get(0).isWhiteListed());
        assertFalse(rows.get(0).isSelected());
        // The other rows follow by memory, largest first, and both start selected.
        assertTrue(rows.get(1).getMemory() >= rows.get(2).getMemory());
        assertTrue(rows.get(1).isSelected() && rows.get(2).isSelected());

        RecyclerView list = activity.findViewById(R.id.processList);
        assertEquals(3, list.getAdapter().getItemCount());
        // The total string holds HTML markup, so it is compared as the plain text Html.fromHtml
        // renders from it.
        assertEquals(Html.fromHtml(activity.getString(R.string.total_memory_size, selectedMb(rows))).toString(),
                text(activity, R.id.total_memory_size_text));
        assertEquals(activity.getString(R.string.running_process_tip, 3), text(activity, R.id.running_app_tip));

        // an app removed after the scan still gets its whole row, under its package name
        String removed = rows.get(1).getName();
        // The package is deleted and the removal broadcast is sent; idling the main looper
        // delivers the broadcast before the row is bound.
        shadowOf(app().getPackageManager()).deletePackage(removed);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + removed)));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder bound at position 1 forces the adapter to resolve the label again. The
        // package is gone and has no label, so the name shown falls back to the package name.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(removed, ((TextView) holder.itemView.findViewById(R.id.appName)).getText().toString());
        // Each row shows its own memory in MB, truncated by integer division.
        assertEquals(activity.getString(R.string.app_memory_size, rows.get(1).getMemory() / 1024),
                ((TextView) holder.itemView.findViewById(R.id.processSize)).getText().toString());
    }

    @Test
    public void tappingARowTogglesItAndTheTotalFollows() {
        MainActivity activity = scannedMainActivity();
        List<ProcessInfo> rows = rows(activity);
        // Without an explicit measure and layout the RecyclerView creates no child views, and
        // getChildAt would return null.
        RecyclerView list = laidOut(activity.findViewById(R.id.processList));

        // This unselects row 1. Row 0 is whitelisted and unselected, so the total falls to row 2
        // alone.
        list.getChildAt(1).findViewById(R.id.appSelected).performClick();
        assertFalse(rows.get(1).isSelected());
        assertEquals(Html.fromHtml(activity.getString(R.string.total_memory_size, rows.get(2).getMemory() / 1024)).toString(),
                text(activity, R.id.total_memory_size_text));
        // Tapping the whitelisted row selects it, so all three rows now count toward the total.
        list.getChildAt(0).findViewById(R.id.appSelected).performClick();
        assertTrue(rows.get(0).isSelected());
        assertEquals(Html.fromHtml(activity.getString(R.string.total_memory_size, selectedMb(rows))).toString(),
                text(activity, R.id.total_memory_size_text));
    }

    @Test
    public void backWhileScanningAsksAndTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        // Only one app is installed and there is no whitelist wait, because this test only needs
        // the scan to be running.
        install("com.example.alpha", "Alpha", false, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // runs the main looper one task at a time up to the scan start; only the main looper's
        // scan-finish message clears the flag that the scan thread sets
        while (activity.findViewById(R.id.scan_img).getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The scan thread sets isScanning off the main looper, so this polls in real time for up
        // to 500 × 10 ms = 5 s.
        for (int i = 0; i < 500 && !(Boolean) getField(activity, "isScanning"); i++) {
            Thread.sleep(10);
        }
        // Back during a scan opens a dialog and keeps the activity alive.
        activity.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        waitFor("the scan", () -> activity.findViewById(R.id.buttonPushToPassRippleView).isEnabled());

        // The dialog count is taken here so the next back press can be shown to open no new
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.onBackPressed();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The first back press after the scan only shows the prompt toast.
        assertEquals(activity.getString(R.string.on_back_pressed_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No clock is advanced between the two presses, so this one falls inside the two-second
        // window and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void giftButtonShowsANativeAdThatCloseHides() {
        MainActivity activity = scannedMainActivity();
        View gift = activity.findViewById(R.id.gift_admob_2);
        View adHolder = activity.findViewById(R.id.main_admob_view);
        // The gift stays enabled after the tap, and the ad holder becomes visible.
        tap(gift);
        assertEquals(View.VISIBLE, adHolder.getVisibility());
        assertTrue(gift.isEnabled());
        // These are the fixed texts of the test ad that fills the holder.
        assertEquals("This is a test ad.", ((TextView) adHolder.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Test ad", ((TextView) adHolder.findViewById(R.id.ad_headline)).getText().toString());
        tap(adHolder.findViewById(R.id.ad_close));
        assertEquals(View.GONE, adHolder.getVisibility());
    }
}

/*
 * Drives the boost flow, in which each selected app's details screen is opened and the
 * accessibility service presses Force stop and then confirms. No real settings app is involved:
 * the tests feed hand-built accessibility events and node trees. Helpers wrap nodes under a
 * FrameLayout root inside a window-state event with a new window id, enable and connect the
 * service, and read clicks and overlay windows back from shadows. The tests cover the guide
 * dialog, a full two-app run under the overlay, a ringing phone and an app already stopped, the
 * overlay permission request, the usage-access tip with its rescan, and the two rules on their
 * own.
 */
package com.fendenor.idocleaner.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityRecord;
import android.widget.TextView;

import com.fendenor.idocleaner.AppTestCase;
import com.fendenor.idocleaner.BoostTest;
import com.fendenor.idocleaner.MainScanTest;
import com.fendenor.idocleaner.R;
import com.fendenor.idocleaner.accessibility.automation.ConfirmDialogRule;
import com.fendenor.idocleaner.accessibility.automation.ForceStopRule;
import com.fendenor.idocleaner.ui.activity.main.MainActivity;
import com.fendenor.idocleaner.ui.activity.result.BoostReslutAdmobActivity;
import com.fendenor.idocleaner.util.UsageAccess;
import com.fendenor.idocleaner.view.TipsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The guide dialog, the force-stop automation and the usage-access tip. */
public class AccessibilityFlowTest extends AppTestCase {
    /**
     * The window class that events use to stand for an app's details screen in the settings.
     */
    private static final String DETAILS = "com.android.settings.applications.InstalledAppDetailsTop";
    /**
     * This counter gives each event built by window() its own id. The service skips an event from
     * the same window as the previous one, as serviceSkipsEventsFromTheSameWindowOrWithoutSource
     * checks.
     */
    private int windowId = 1;

    static AccessibilityNodeInfo node(String id, String className, String text, boolean enabled) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(id);
        node.setClassName(className);
        node.setText(text);
        node.setEnabled(enabled);
        return node;
    }

    /** A settings window event whose source holds the given nodes. */
    AccessibilityEvent window(String className, AccessibilityNodeInfo... children) {
        // The root has no id or text; rules search beneath it for the child nodes.
        AccessibilityNodeInfo root = node(null, "android.widget.FrameLayout", null, true);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        event.setClassName(className);
        shadowOf((AccessibilityRecord) event).setWindowId(windowId++);
        shadowOf((AccessibilityRecord) event).setSourceNode(root);
        return event;
    }

    /** The settings' "Force stop" button. */
    static AccessibilityNodeInfo forceStopButton(boolean enabled) {
        return node("com.android.settings:id/force_stop_button", "android.widget.Button", "Force stop", enabled);
    }

    /** The user switched the app's service on in the accessibility settings. */
    static void enableService() {
        // This writes the secure setting that lists enabled accessibility services, holding only
        // this app's service.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), IdoAccessibilityService.class).flattenToString());
    }

    static IdoAccessibilityService enabledConnectedService() {
        enableService();
        // Robolectric does not bind the service, so onServiceConnected is called by hand.
        IdoAccessibilityService service = Robolectric.buildService(IdoAccessibilityService.class).create().get();
        service.onServiceConnected();
        return service;
    }

    static boolean clicked(AccessibilityNodeInfo node) {
        // The shadow only records the action; nothing is actually clicked.
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    static List<View> overlays() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists the views added through the WindowManager, and the flow's overlay is
        // the last one added.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * The boost button's click, run up to the flow's start. The flow's steps then run on the
     * events the test sends, without idling.
     */
    static void pressBoost(MainActivity activity) {
        // onClick is called directly on the activity, and exactly one main-looper task is run.
        activity.onClick(activity.findViewById(R.id.buttonPushToPassRippleView));
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void guideOkOpensTheSettingsAndMainComesBackWhenTheServiceConnects() {
        MainActivity activity = MainScanTest.scannedMainActivity();
        // The service is not enabled, so the boost button opens the guide dialog instead of
        // starting the flow.
        activity.findViewById(R.id.buttonPushToPassRippleView).performClick();
        advance(10);
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
        // OK opens the accessibility settings, and a toast names the app to switch on.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.open_usagemanager_tips, activity.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());

        // Connecting the service restarts MainActivity with CLEAR_TOP and SINGLE_TOP, which brings
        // the existing instance back instead of stacking a new one.
        Robolectric.buildService(IdoAccessibilityService.class).create().get().onServiceConnected();
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void boostForceStopsEachSelectedAppUnderTheOverlayThenShowsTheResult() {
        IdoAccessibilityService service = enabledConnectedService();
        // With overlay permission granted, the flow runs without asking for it first.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = MainScanTest.scannedMainActivity();
        List<com.fendenor.idocleaner.ui.activity.main.ProcessInfo> rows = MainScanTest.rows(activity);
        pressBoost(activity);

        // Rows 1 and 2 are the two selected apps; the whitelisted row 0 is skipped. They are
        // handled in row order, one details screen each.
        for (int i = 1; i <= 2; i++) {
            Intent details = shadowOf(app()).getNextStartedActivity();
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            assertEquals("package:" + rows.get(i).getName(), details.getDataString());

            // Each app takes two steps: Force stop on the details screen, then the positive button
            // of the confirm dialog.
            AccessibilityNodeInfo forceStop = forceStopButton(true);
            service.onAccessibilityEvent(window(DETAILS, forceStop));
            assertTrue(clicked(forceStop));
            AccessibilityNodeInfo ok = node("android:id/button1", "android.widget.Button", "OK", true);
            service.onAccessibilityEvent(window("android.app.AlertDialog", ok));
            assertTrue(clicked(ok));
        }
        // The overlay is the last window added, and it is read before the flow removes it.
        int windows = overlays().size();
        View overlay = overlays().get(windows - 1);
        assertEquals(R.id.layout_header, overlay.findViewById(R.id.layout_header).getId());
        waitFor("the overlay's removal", () -> overlays().size() == windows - 1);
        // the rows advanced once per app: two of the three are done
        assertEquals(activity.getString(R.string.running_process_tip, 2),
                ((TextView) overlay.findViewById(R.id.running_app_tip)).getText().toString());
        // boostPercent is private to the activity, so it is read by reflection.
        assertEquals(activity.getString(R.string.accelerate_success, getField(activity, "boostPercent")),
                ((TextView) overlay.findViewById(R.id.boost_percent)).getText().toString());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostReslutAdmobActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives the selected total in MB, worked out as in selectedMb.
        assertEquals(MainScanTest.selectedMb(rows), result.getIntExtra("boost_memory_size", -1));
    }

    @Test
    public void aRingingPhoneStopsTheFlowAndAFailedAppIsPassedOver() {
        IdoAccessibilityService service = enabledConnectedService();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = MainScanTest.scannedMainActivity();
        pressBoost(activity);
        // This drops the first app's details intent so the next assertion sees the second one.
        shadowOf(app()).getNextStartedActivity();
        // the app is stopped already: its button is disabled, so it is passed over
        service.onAccessibilityEvent(window(DETAILS, forceStopButton(false)));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // The receiver is called directly with the ringing state. After that the flow stops
        // clicking, and once the clock moves on it shows the result screen.
        new com.fendenor.idocleaner.accessibility.core.monitor.CallStateMonitor().onReceive(app(), ringing);
        AccessibilityNodeInfo forceStop = forceStopButton(true);
        service.onAccessibilityEvent(window(DETAILS, forceStop));
        assertFalse(clicked(forceStop));
        advance(3000);
        assertEquals(BoostReslutAdmobActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionItIsRequestedFirst() {
        enabledConnectedService();
        // Without overlay permission, the boost asks for it before opening any app screen.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = MainScanTest.scannedMainActivity();
        pressBoost(activity);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals(activity.getString(R.string.need_overlay_permission), ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the result comes back, so the flow goes on to the first
        // app's details screen.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void usageTipShowsWhileAccessIsMissingAndItsButtonOpensTheSettingsThenRescans() {
        // The usage-access settings intent is registered with the package manager so that it
        // resolves to an activity.
        Intent usageSettings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = "com.android.settings";
        resolve.activityInfo.name = "UsageAccessSettings";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(usageSettings, resolve);
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED denies usage stats, so hasUsageAccess reports false and the tip is shown.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertFalse(UsageAccess.hasUsageAccess(app()));

        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        advance(300);
        View tips = activity.findViewById(R.id.tips_view);
        assertEquals(View.VISIBLE, tips.getVisibility());
        waitFor("the scan", () -> activity.findViewById(R.id.buttonPushToPassRippleView).isEnabled());
        // A standalone TipsView checks setTipsMessage apart from the activity's own tip.
        TipsView built = new TipsView(activity);
        built.setTipsMessage("Allow usage access");
        assertEquals("Allow usage access", ((TextView) built.findViewById(R.id.tips_msg)).getText().toString());

        tips.findViewById(R.id.action_button).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Granting access before the pause and resume is what hides the tip when the activity
        // resumes.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        assertTrue(UsageAccess.hasUsageAccess(app()));
        // Gamma is the only app installed in this test, so a list of one row shows that the rescan
        // ran after this install.
        install("com.example.gamma", "Gamma", false, true);
        controller.pause().resume();
        assertEquals(View.GONE, tips.getVisibility());
        advance(300);
        waitFor("the rescan", () -> MainScanTest.rows(activity).size() == 1);
    }

    @Test
    public void serviceSkipsEventsFromTheSameWindowOrWithoutSource() {
        IdoAccessibilityService service = enabledConnectedService();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = MainScanTest.scannedMainActivity();
        pressBoost(activity);

        AccessibilityNodeInfo first = forceStopButton(true);
        AccessibilityEvent noSource = window(DETAILS, first);
        // An event with no source node is ignored, and the button stays unclicked.
        shadowOf((AccessibilityRecord) noSource).setSourceNode(null);
        service.onAccessibilityEvent(noSource);
        assertFalse(clicked(first));
        // The same button in a new event is clicked, so the ignored event did not move the flow
        // on.
        AccessibilityEvent event = window(DETAILS, first);
        service.onAccessibilityEvent(event);
        assertTrue(clicked(first));
        AccessibilityNodeInfo ok = node("android:id/button1", "android.widget.Button", "OK", true);
        AccessibilityEvent sameWindow = window("android.app.AlertDialog", ok);
        // Reusing the last event's window id makes the service skip the dialog, so OK is not
        // clicked.
        shadowOf((AccessibilityRecord) sameWindow).setWindowId(event.getWindowId());
        service.onAccessibilityEvent(sameWindow);
        assertFalse(clicked(ok));
    }

    @Test
    public void forceStopRuleClicksOnlyAnEnabledButtonOrImageAndReportsOtherwise() {
        ForceStopRule byText = new ForceStopRule();
        // Both nodes carry the text in a different case, so the match on the text ignores case.
        // Only the ImageView is clicked, because a TextView label is not clickable for the rule.
        AccessibilityNodeInfo label = node(null, "android.widget.TextView", "FORCE STOP", true);
        AccessibilityNodeInfo image = node(null, "android.widget.ImageView", "force stop", true);
        assertTrue(byText.matches(window(DETAILS, label, image)));
        // No event is passed: the rule clicks the node it found during matches.
        byText.handleEvent(null);
        assertTrue(clicked(image));
        assertFalse(clicked(label));
        assertTrue(byText.isDone());

        ForceStopRule onlyLabel = new ForceStopRule();
        // On the details screen, a screen with only a label, or with nothing at all, makes matches
        // return false and marks the rule failed.
        assertFalse(onlyLabel.matches(window(DETAILS, node(null, "android.widget.TextView", "Force stop", true))));
        assertTrue(onlyLabel.hasFailed());
        ForceStopRule nothing = new ForceStopRule();
        assertFalse(nothing.matches(window(DETAILS)));
        assertTrue(nothing.hasFailed());
        ForceStopRule otherWindow = new ForceStopRule();
        // On any other window the rule simply does not match, and it is not marked failed.
        assertFalse(otherWindow.matches(window("com.android.settings.Settings")));
        assertFalse(otherWindow.hasFailed());
    }

    @Test
    public void confirmDialogRuleMatchesTheHtcDialogOnHtcAndReportsAMissingButton() {
        String brand = Build.BRAND;
        // With the brand set to htc, the rule expects the HTC dialog class and not the plain
        // AlertDialog.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "htc");
        try {
            ConfirmDialogRule rule = new ConfirmDialogRule();
            assertFalse(rule.matches(window("android.app.AlertDialog")));
            AccessibilityEvent dialog = window("com.htc.lib1.cc.widget.HtcAlertDialog");
            assertTrue(rule.matches(dialog));
            // The HTC dialog has no buttons, so handling it ends the rule as both done and failed.
            rule.handleEvent(dialog);
            assertTrue(rule.isDone());
            assertTrue(rule.hasFailed());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void aServiceEnabledButNotConnectedEndsTheBoostAtOnce() {
        // The setting is written but the service never connects.
        enableService();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = MainScanTest.scannedMainActivity();
        pressBoost(activity);
        advance(3000);
        // no app-details screen was opened before the result screen
        assertEquals(BoostReslutAdmobActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

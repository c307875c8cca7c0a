/*
 * Launches the app under Robolectric the way a tap on its icon would, then reports where it ends
 * up. main runs the single test through JUnitCore, with the seconds taken from the first argument,
 * prints any failure traces and exits 0 or 1. tapIcon resolves the launch intent, then steps the
 * main looper in 100 ms ticks. On each tick it moves any activity started inside the app to the
 * top, pausing the old top, setting up the new one and stopping the old one. It finally prints the
 * top activity's class and visible texts and renders its decor view to target/screen.png.
 */
package com.fendenor.idocleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does under Robolectric what a phone does when the app icon is tapped, runs the main
 * looper for the given seconds, then prints the activity on top with its visible texts and
 * writes target/screen.png. Run by start.sh; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {
    /**
     * This is static because JUnitCore builds its own instance, so main sets it before the run.
     * Each second is ten 100 ms ticks, so the default of 8 gives 80 ticks.
     */
    private static int seconds = 8;

    public static void main(String[] args) {
        if (args.length > 0) {
            // An argument that is not a number throws NumberFormatException before anything runs.
            seconds = Integer.parseInt(args[0]);
        }
        Result result = JUnitCore.runClasses(PhoneLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void tapIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> top = null;
        for (int tick = 0; tick < seconds * 10; tick++) {
            if (intent != null) {
                ActivityController<? extends Activity> next = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                // A top that has already started finishing is not paused; it is still stopped
                // after the new activity's setup. Pausing the old, setting up the new and then
                // stopping the old keeps the platform's order for starting an activity.
                if (top != null && !top.get().isFinishing()) {
                    top.pause();
                }
                next.setup();
                if (top != null) {
                    top.stop();
                }
                top = next;
            }
            // Looper time is simulated. The real sleep that follows gives background threads
            // wall-clock time to move on between ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            intent = shadowOf(app).getNextStartedActivity();
            // Intents without a component, or for another package such as a settings screen, are
            // printed and dropped. Only the app's own activities become the top.
            while (intent != null && (intent.getComponent() == null
                    || !app.getPackageName().equals(intent.getComponent().getPackageName()))) {
                System.out.println("started outside the app: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        System.out.println("top activity: " + top.get().getClass().getName());
        View root = top.get().getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
